package environment

import com.galrelor.connect.utils.Endpoint

/**
 * The backend the app talks to.
 */
object ApiEnvironment {
    fun current(): Endpoint = Endpoint.PRODUCTION
}
