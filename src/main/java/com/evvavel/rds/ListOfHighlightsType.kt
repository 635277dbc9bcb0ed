/*
 * Guava TypeToken keeping Map<Int, NoteHighlights> as a runtime type.
 */
package com.evvavel.rds

import com.google.common.reflect.TypeToken
import com.evvavel.rds.util.NoteHighlights

class ListOfHighlightsType : TypeToken<Map<Int, NoteHighlights>>()
