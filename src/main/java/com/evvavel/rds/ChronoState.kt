package com.evvavel.rds

// declared for the state, owned by the waypoint/timer code: the Chrono members
// saveStatePersistentBody reads, until Chrono has them
fun Chrono.getTime(): Long = elapsedTime
fun Chrono.isRunning(): Boolean = running
fun Chrono.getStartTime(): Long = beguz
fun Chrono.isEnded(): Boolean = false
