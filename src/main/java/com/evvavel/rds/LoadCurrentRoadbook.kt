package com.evvavel.rds

internal fun MainActivity.loadCurrentRoadbook() {

    // The detail screen sends "theRbId", the library list (roadbooks the user made) "roadbookId";
    // with neither the reader closes.
    currentRbId = intent.getStringExtra("theRbId") ?: intent.getStringExtra("roadbookId") ?: ""
    if (currentRbId == "") finish()

    // This needs a signed-in user; a null id from getTheUserId throws here.
    val rbValue = getConfig().getDatabase(applicationContext).localRoadbookDao().findByIdAndUserUid(
        currentRbId!!,
        getTheUserId()!!
    )
    // If no matching roadbook is found, roadbook keeps its earlier value.
    if (rbValue != null) {
        roadbook = Roadbook(rbValue, "")
    }
}
