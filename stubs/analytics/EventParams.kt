// Stand-in for the maker's analytics SDK (the parameter builder of its event tracker, which no registry serves).
package analytics

class EventParams {

    private val params = LinkedHashMap<String, String?>()

    fun put(key: String, value: String?): EventParams {
        params[key] = value
        return this
    }

    fun build(): Map<String, String?> = LinkedHashMap(params)
}
