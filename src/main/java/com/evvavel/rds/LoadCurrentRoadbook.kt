package com.evvavel.rds

internal fun MainActivity.loadCurrentRoadbook() {

    // A missing extra becomes the text "null", not an empty string, so only an explicit empty id
    // calls finish.
    currentRbId = intent.getStringExtra("theRbId").toString()
    if (currentRbId == "") finish()

    // This needs a signed-in user; a null id from getTheUserId throws here.
    val rbValue = getConfig().getDatabase(applicationContext).localRoadbookDao().findByIdAndUserUid(
        currentRbId,
        getTheUserId()!!
    )
    // If no matching roadbook is found, rb keeps its earlier value.
    if (rbValue != null) {
        rb = Roadbook(rbValue, "")
    }
}
