/*
 * Holds a delivery context that is built lazily, on first access to its value.
 */
package reports

import transport.DeliveryContext

class ReportSender(val contextHolder: Lazy<DeliveryContext>)
