/*
 * Names the three filter modes and cycles them in a fixed loop: WHITELIST, BLACKLIST, BOTH, then
 * WHITELIST again.
 */
package org.garvania.betterFilters;

enum FilterMode {
    WHITELIST,
    BLACKLIST,
    BOTH;

    FilterMode next() {
        switch (this) {
            case WHITELIST:
                return BLACKLIST;
            case BLACKLIST:
                return BOTH;
            case BOTH:
            default:
                return WHITELIST;
        }
    }
}
