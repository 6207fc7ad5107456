package app.recording

/**
 * One live score change, posted while streaming (ScoreboardCoroutine op 5). timestamp is the UTC
 * time as text and elapsedMs the time since the broadcast started.
 */
data class ScoreEvent(
    val eventId: String,
    val type: String,
    val team: String,
    val points: Int,
    val homeScore: Int,
    val awayScore: Int,
    val period: Int,
    val timestamp: String,
    val elapsedMs: Long,
)
