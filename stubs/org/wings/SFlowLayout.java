// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

/**
 * Places the components side by side, in the order they were added.
 */
public class SFlowLayout implements SLayoutManager {
}
