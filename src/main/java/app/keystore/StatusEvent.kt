package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/**
 * The status of an operation; an error that follows it is merged in as [errorCode] and [message].
 */
data class StatusEvent(val errorCode: InternalErrorCode? = null, val message: String? = null) :
    MetricRecord(Event.EventType.STATUS, "errorCode" to errorCode?.name, "message" to message)
