/*
 * Native ad sizes; AppnextRenderer gives only NATIVE_LARGE its own layout.
 */
package unnamed;

enum AppNextNativeSize {
    NATIVE_LARGE,
    NATIVE_MEDIUM,
    NATIVE_SMALL
}
