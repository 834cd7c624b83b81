package com.mivorio.dev245803.app275428;

/**
 * What owns a PlaylistSorter: the holder of the app entries it sorts.
 */
interface AppSortOwner {
}
