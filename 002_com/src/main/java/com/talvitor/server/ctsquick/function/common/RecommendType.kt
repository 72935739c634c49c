package com.talvitor.server.ctsquick.function.common

/**
 * The feature a finish page follows, which also picks its texts, backgrounds and cards. The ordinal travels in
 * intents, so the order must stay.
 */
enum class RecommendType {
    NONE,
    WX_CLEAN,
    DOU_YIN,
    KUAI_SHOU,
    WIFI_ACCELERATE,
    COOL_DOWN,
    BATTERY_OPTIMIZING,
    ANTIVIRUS,
    ASH_REMOVE,
    VIDEO_CLEAN,
    POWER_SAVE,
    GARBAGE_CLEAN,
    MEMORY_ACCELERATE,
    NETWORK_OPTIMIZE,
    PHONE_MANAGER,
    NOTIFICATION_CLEAN,
    DEEP_CLEAN
}
