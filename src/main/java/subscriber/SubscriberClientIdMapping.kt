package subscriber

import com.galrelor.pickaspot.domain.SubscriberClientId

/** The client id as pick-a-spot takes it. */
fun String.asSubscriberClientId(): SubscriberClientId = SubscriberClientId(this)
