package collections

object Lists {
    fun asList(array: Array<Any?>): List<Any?> = array.asList()
}
