package app.metadata.core

abstract class BinaryVersion(vararg numbers: Int) {
    /**
     * The version number components: [major], [minor], [patch] and any extra numbers after them.
     * Components that are not specified are reported as -1.
     */
    val versionNumbers: IntArray = numbers

    /**
     * A major version number.
     *
     *
     * For example, in version 1.6.2:
     *
     *  * `major` is 1
     *  * `minor` is 6
     *  * `patch` is 2
     *
     *
     */
    @get:JvmName("getMajor")
    val major = numbers.getOrNull(0) ?: -1

    /**
     * A minor version number.
     *
     *
     * For example, in version 1.6.2:
     *
     *  * `major` is 1
     *  * `minor` is 6
     *  * `patch` is 2
     *
     *
     */
    @get:JvmName("getMinor")
    val minor = numbers.getOrNull(1) ?: -1

    /**
     * A patch version number.
     *
     *
     * For example, in version 1.6.2:
     *
     *  * `major` is 1
     *  * `minor` is 6
     *  * `patch` is 2
     *
     *
     */
    @get:JvmName("getPatch")
    val patch = numbers.getOrNull(2) ?: -1

    /**
     * Any extra version numbers after the [major].[minor].[patch] part, if present (may be empty).
     */
    private val extraNumbers: List<Int> = if (numbers.size > 3) {
        // Checked only when there are more than three components; at most 1024 are accepted.
        require(numbers.size <= 1024) {
            "BinaryVersion with length more than ${1024} are not supported." +
                " Provided length ${numbers.size}."
        }
        // toList copies the tail, so extraNumbers is detached from the array. For 1.2.3.4.5 it is
        // [4, 5].
        numbers.asList().subList(3, numbers.size).toList()
    } else emptyList()

    /**
     * Returns true if this version is equals to or greater than the version specified as argument.
     */
    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        // Compares major, minor, then patch; extra numbers are ignored. A missing component is -1,
        // so version 1.6 fails isAtLeast(1, 6, 0).
        if (this.major > major) return true
        if (this.major < major) return false

        if (this.minor > minor) return true
        if (this.minor < minor) return false

        if (this.patch < patch) return false

        return true
    }

    /**
     * Returns true if this version is equals to or greater than the version specified as argument.
     */
    fun isAtLeast(version: BinaryVersion): Boolean = isAtLeast(major = version.major, minor = version.minor, patch = version.patch)

    /**
     * Returns true if this version is equals to or lesser than the version specified as argument.
     */
    fun isAtMost(major: Int, minor: Int, patch: Int): Boolean {
        // Mirror of isAtLeast. For example 1.6.2 isAtMost(1, 7, 0) is true, and isAtMost(1, 6, 2)
        // is also true.
        if (this.major < major) return true
        if (this.major > major) return false

        if (this.minor < minor) return true
        if (this.minor > minor) return false

        if (this.patch > patch) return false

        return true
    }

    override fun equals(other: Any?): Boolean {
        // Requires the exact same class, so two different subclasses with equal numbers are never
        // equal.
        if (other == null || javaClass != other.javaClass) return false

        val otherVersion = other as BinaryVersion
        return (major == otherVersion.major
            && minor == otherVersion.minor
            && patch == otherVersion.patch
            && extraNumbers == otherVersion.extraNumbers)
    }

    /**
     * Example: this 1.4 against 1.6 is true and 1.7 against 1.6 is false. For major 0 the minors
     * must match exactly, so 0.3 against 0.4 is false.
     */
    protected fun isCompatibleWith(ourVersion: BinaryVersion): Boolean = when {
        // 0.x.y special rule for 0-components
        major == 0 -> ourVersion.major == 0 && minor == ourVersion.minor

        // Otherwise, m2 is compatible with m1 iff
        // (1) m1.major == m2.major
        // (2) m1.minor <= m2.minor
        else -> (major == ourVersion.major) && (minor <= ourVersion.minor)
    }

    /**
     * Uses the same fields as equals, so equal versions always hash equally.
     */
    override fun hashCode(): Int {
        var result = major
        result += 31 * result + minor
        result += 31 * result + patch
        result += 31 * result + extraNumbers.hashCode()
        return result
    }

    override fun toString(): String {
        // Output stops at the first -1, so [1, 6, -1, 3] prints "1.6"; no leading components
        // prints "unknown".
        val versions = versionNumbers.takeWhile { it != -1 }
        return if (versions.isEmpty()) "unknown" else versions.joinToString(".")
    }

    companion object
}
