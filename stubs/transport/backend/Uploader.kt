// Stand-in for the delivery backend's uploader: keeps each upload, in order.
package transport.backend

import transport.DeliveryContext

class Uploader {
    val uploads = ArrayList<Pair<DeliveryContext, Int>>()

    @Synchronized
    fun upload(context: DeliveryContext, attempt: Int) {
        uploads.add(context to attempt)
    }
}
