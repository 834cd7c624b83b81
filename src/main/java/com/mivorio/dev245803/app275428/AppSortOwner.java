package com.mivorio.dev245803.app275428;

/**
 * What owns an AppSorter: the holder of the app entries it sorts.
 */
interface AppSortOwner {
}
