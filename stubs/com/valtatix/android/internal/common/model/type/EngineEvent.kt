// Stand-in for the maker's android core module, which no registry serves: only the marker type
// that this library's flow adapter hands on.
package com.valtatix.android.internal.common.model.type

interface EngineEvent
