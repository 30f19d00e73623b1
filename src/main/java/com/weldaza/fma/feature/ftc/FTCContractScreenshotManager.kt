package com.weldaza.fma.feature.ftc

import logging.Logs

/** Uploads the confirmation of a signed contract (audit log of the purchase). */
class FTCContractScreenshotManager {
    fun uploadConfirmation(subscriberId: String, contractId: String, userId: String, cartId: String, orderId: String) {
        Logs.tag("FTCAuditLogs").info("upload confirmation subscriber=$subscriberId contract=$contractId user=$userId cart=$cartId order=$orderId")
    }
}
