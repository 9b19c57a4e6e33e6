/*
 * Holds a service id and a check flag; equality and hashing use the id alone.
 */
package de.hr.appcommonslibrary.sophora.view.documentweb

data class DataPolicySetting(var serviceId : String, var makeDataPolicyCheck : Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataPolicySetting

        // The flag is ignored, so ("a", true) equals ("a", false) and a hash set keeps only one.
        if (serviceId != other.serviceId) return false

        return true
    }

    override fun hashCode(): Int {
        return serviceId.hashCode()
    }
}
