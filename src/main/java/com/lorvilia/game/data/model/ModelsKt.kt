package com.lorvilia.game.data.model

// ══════════════════════════════════════════════════════════
// MODELS.KT - تعريف كل الـ Data Classes
// Supabase REST API مع Gson
// ══════════════════════════════════════════════════════════
