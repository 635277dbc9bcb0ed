/*
 * Guava TypeToken keeping List<SpecialStage> as a runtime type.
 */
package com.evvavel.rds

import com.google.common.reflect.TypeToken

class ListOfSpecialStagesType : TypeToken<List<SpecialStage>>()
