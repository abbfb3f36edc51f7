package unnamed;

/**
 * Marks an ad display whose rewarded videos use the new mediator.
 */
interface RemoteAdConfig {
}
