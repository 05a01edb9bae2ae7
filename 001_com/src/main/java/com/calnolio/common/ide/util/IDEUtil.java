package com.calnolio.common.ide.util;

import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.uri.URI;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers of the IDE that programs use too: program URIs and the rounding used by generated pipeline code (its
 * package is imported into the generated sources).
 */
public final class IDEUtil {

	/**
	 * The scheme of program URIs.
	 */
	private static final String APP_SCHEME = "app";
	/**
	 * The developer account programs of the time before program URIs are given.
	 */
	private static final String LEGACY_DEVELOPER_ACCOUNT = "L";
	/**
	 * Prefix making an identifier of a legacy program UUID, which may begin with a digit.
	 */
	private static final String LEGACY_IDENTIFIER_PREFIX = "P";

	private IDEUtil() {
	}

	/**
	 * Builds the URI of a program, <code>app:/account/identifier/variant/version</code>; the identifier is the
	 * second path segment. NIL variant or version count as 0.
	 */
	@NotNull
	public static URI buildURIForAppID(@NotNull String developerAccount, @NotNull String identifier, @NotNull Int32 variant,
			@NotNull Int32 version) {
		// Example: account "acc", identifier "id", NIL variant and version 3 give
		// "app:/acc/id/0/3".
		return URI.valueOf(APP_SCHEME + ":/" + developerAccount + "/" + identifier + "/" + intValue(variant) + "/"
				+ intValue(version));
	}

	/**
	 * Turns the UUID a program was identified by before program URIs into its URI: the developer account of those
	 * programs, an identifier made of the UUID, variant and version 0. NIL gives NIL.
	 */
	@NotNull
	public static URI legacyUUIDToURI(@NotNull UUID programUUID) {
		if (programUUID.isNIL()) {
			return URI.NIL;
		}
		// The hyphens of the encoded UUID are removed and "P" is put in front. The URI becomes
		// app:/L/P<digits>/0/0.
		String identifier = LEGACY_IDENTIFIER_PREFIX + programUUID.encode().replace("-", "");
		return buildURIForAppID(LEGACY_DEVELOPER_ACCOUNT, identifier, Int32.valueOf(0), Int32.valueOf(0));
	}

	/**
	 * Replaces characters users type into URLs that a URL can't hold as they are: backslashes become slashes and
	 * non-breaking spaces spaces; surrounding white space is removed.
	 */
	@NotNull
	public static String replaceSpecialCharacters(@NotNull String url) {
		// Trimming runs after the replacement because trim only removes characters up to U+0020. A
		// leading non-breaking space is removed only once it has become a space.
		return url.replace('\\', '/').replace('\u00a0', ' ').trim();
	}

	/**
	 * Rounds a floating point value to the scaled integer value of a decimal (used by generated pipeline code).
	 */
	public static long round(double value) {
		// Halves round upward: 2.5 gives 3 and -2.5 gives -2. NaN gives 0.
		return Math.round(value);
	}

	private static int intValue(Int32 value) {
		return value.isNIL() ? 0 : value.intValue();
	}
}
