/*
 * Guava TypeToken subclass keeping the generic type List<Int> at runtime.
 */
package com.evvavel.rds

import com.google.common.reflect.TypeToken

class ArrayOfMarkedNotesType : TypeToken<List<Int>>()
