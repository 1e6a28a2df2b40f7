package app.keystore

/**
 * Emitted when a credential cannot complete migration.
 * [failed] names the item that triggered the error; [pending] is the
 * partial list of items already collected before the failure.
 */
class MigrationErrorEvent(
    pending: List<String>,
    failed: String,
) : MetricRecord(
    Event.EventType.ERROR,
    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00f2', '\u0004') to pending,
    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\'', '\u0004') to failed,
) {
    companion object {
        @JvmField
        val EMPTY: String = cmccmm.b042604260426ЦЦ0426Ц("", '#', '\u001e', '\u0002')
    }
}
