/*
 * Wraps a future of any result type in one holder.
 */
package work

import java.util.concurrent.Future

class TaskRef(val future: Future<*>)
