// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

/**
 * Places the components one below the other, in the order they were added.
 */
public class SFlowDownLayout implements SLayoutManager {
}
