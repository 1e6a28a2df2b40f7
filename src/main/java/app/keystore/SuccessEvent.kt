package app.keystore

/** Emitted when a migration finished and [moved] names the items that need a new key. */
class SuccessEvent(moved: List<String>) : MetricRecord(
    Event.EventType.SUCCESS,
    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00f2', '\u0004') to moved,
)
