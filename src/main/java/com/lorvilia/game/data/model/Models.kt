package com.lorvilia.game.data.model

// ══════════════════════════════════════════════════════════
// MODELS.KT - the data classes of the server's REST API, one per file in this package
// read and written with Gson
// ══════════════════════════════════════════════════════════
