package virtualwellness

/** The cached virtual wellness content of the signed-in user. */
interface VirtualWellnessRepository {
    suspend fun clearVirtualWellness()
}
