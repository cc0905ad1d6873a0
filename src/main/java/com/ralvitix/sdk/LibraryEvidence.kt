package com.ralvitix.sdk

/**
 * Some information about how we know that a library was used.
 */
data class LibraryEvidence @JvmOverloads constructor(
        val coords: Coords?,

        val filename: String? = null,

        val line: Int? = null,

        /**
         * The module under which this evidence was found.
         */
        val module: String? = null,

        /**
         * A SHA1 hash of the archive file for which this is evidence, or null if not from an archive file.
         */
        val sha1: String? = null,

        /**
         * A SHA256 hash of the archive file for which this is evidence, or null if not from an archive file.
         */
        val sha256: String? = null,

        /**
         * A hash of the bytecode to which this evidence pertains.
         */
        val bytecodeHash: String? = null) {

    /**
     * Maps sha256 to the builder's sha2 field; all other fields copy across by name.
     */
    @Deprecated("only here for interop with legacy code")
    fun toLibraryGraphVertex(): LibraryGraph.Builder {
        // Fields left null are passed through unchanged to the builder.
        return LibraryGraph.Builder().withCoords(coords).withFilename(filename).withBytecodeHash(bytecodeHash).withSha1(sha1).withSha2(sha256).withLineNumber(line).withModuleName(module)
    }
}
