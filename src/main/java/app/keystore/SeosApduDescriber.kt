/*
 * Turns Seos smart-card APDU commands and responses, given as raw bytes or as parsed ApduCommand
 * and ApduResult objects, into one-line readable descriptions. The four public entry points hand
 * off to formatCommand or formatResult and catch any exception, returning text that holds the
 * exception name and, except for describeResponse, the raw hex. formatCommand builds template
 * commands with SeosApduFactory and compares their headers with the incoming command in a fixed
 * order, so the first match wins. The other private helpers pull TLV data, a Seos object or a list
 * of OIDs out of the command data. The fields are only read, so calls need no set order.
 */
package app.keystore

import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants

import java.io.IOException
import java.util.Arrays

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object SeosApduDescriber {

    private val LOG: Logger = LoggerFactory.getLogger(SeosApduDescriber::class.java)
    /**
     * Key id passed to the factories that take one; it affects matching only through the header it
     * produces, since matching compares headers and not data.
     */
    private val keyId = 0x01.toByte()
    /**
     * Empty ADF name list for the select-ADF and admin-select templates; only the resulting
     * headers are compared.
     */
    private val adfNames = arrayOf<ByteArray>()
    /**
     * Zero-length OID used to build the remove, activate and deactivate templates, whose data is
     * never compared.
     */
    private val emptyOid = Oid(ByteArray(0))
    /**
     * Leading data byte after which a GET DATA payload is shown from index 2 onward.
     */
    private const val TAG_DATA: Byte = 0x5C
    /**
     * Leading data byte after which a GET DATA payload is shown from index 1 onward.
     */
    private const val TAG_ALT_DATA: Byte = 0x4D
    /**
     * Empty data for the GET DATA template.
     */
    private val emptyBytes = ByteArray(0)

    @JvmStatic
    fun describeCommandBytes(command: ByteArray): String {
        return try {
            val apduCommand = ApduCommand.parse(command)
            describeCommand(apduCommand)
        } catch (e: Exception) {
            cmccmm.b0426Ц0426ЦЦ0426Ц("", 'e', '\u0000') + e.simpleName() +
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", 'i', '\u0003') + HexUtils.toHex(command) +
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00f2', '\u0002')
        }
    }

    @JvmStatic
    fun describeCommand(command: ApduCommand): String {
        return try {
            formatCommand(command)
        } catch (e: Exception) {
            cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00e8', '\u0000') + e.simpleName() +
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0091', '\u0001') + command.toHexString() +
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00ba', '\u0004')
        }
    }

    @JvmStatic
    fun describeResponseBytes(response: ByteArray): String {
        return try {
            describeResponse(ApduResult(response))
        } catch (e: Exception) {
            cmccmm.b042604260426ЦЦ0426Ц("", '\u008d', '6', '\u0001') + e.simpleName() +
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00be', '\u0002') + HexUtils.toHex(response) +
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0091', '\u0002')
        }
    }

    @JvmStatic
    fun describeResponse(result: ApduResult): String {
        return try {
            formatResult(result)
        } catch (e: Exception) {
            cmccmm.b0426Ц0426ЦЦ0426Ц("", 'O', '\u0005') + e.simpleName() +
                    cmccmm.b042604260426ЦЦ0426Ц("", '\u00a7', 'r', '\u0003')
        }
    }

    private fun formatResult(result: ApduResult): String {
        // The payload size is appended only when there is data, so a status-only response carries
        // no size part.
        val dataInfo = if (result.hasData()) {
            String.format(cmccmm.b0426Ц0426ЦЦ0426Ц("", '{', '\u0004'), result.data().size)
        } else {
            ""
        }
        val status = result.status().toString()
        // A slice of the status word's toString between two markers. If either marker is missing,
        // indexOf returns -1 and substring throws, which describeResponse catches.
        var desc = status.substring(
            status.indexOf(cmccmm.b0426Ц0426ЦЦ0426Ц("", '=', '\u0005')),
            status.indexOf(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0012', '\u0000'))
        )
        // The sliced text has two substrings removed and a third replaced before it is joined to
        // the hex status word.
        desc = desc.replace(cmccmm.b0426Ц0426ЦЦ0426Ц("", 'h', '\u0005'), "")
            .replace(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00db', '\u0000'), "")
            .replace(
                cmccmm.b0426Ц0426ЦЦ0426Ц("", '[', '\u0005'),
                cmccmm.b042604260426ЦЦ0426Ц("", '*', '\u00d4', '\u0000')
            )
        val sb = StringBuilder()
        sb.append(desc)
            .append(cmccmm.b0426Ц0426ЦЦ0426Ц("", 'X', '\u0003'))
            .append(result.status().toHexString())
            .append(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00dd', '\u0002'))
        return sb.toString() + dataInfo
    }

    /**
     * Checks each known command in turn and returns on the first match. Commands later in the list
     * can be hidden by an earlier matchesCommand entry whose first three header bytes are equal to
     * theirs. A command that matches nothing falls through to a generic form with its full hex.
     */
    private fun formatCommand(command: ApduCommand): String {
        // Four cases from two flags. When a command is both chained and uses secure messaging, the
        // first branch handles it, so the two single-flag branches apply only when exactly one
        // flag is set.
        val secureMessagingPrefix = when {
            command.usesSecureMessaging() && command.isChained -> cmccmm.b042604260426ЦЦ0426Ц("", '\u00ca', '\u00e9', '\u0000')
            command.isChained -> cmccmm.b042604260426ЦЦ0426Ц("", '\n', ',', '\u0001')
            command.usesSecureMessaging() -> cmccmm.b042604260426ЦЦ0426Ц("", '\u00ab', '\u00af', '\u0002')
            else -> ""
        }

        // The SELECT template is built from the Seos applet AID, but only its header matters, so
        // any SELECT with the same header is reported with its own data in hex.
        val selectAidCommand = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
        if (matchesCommand(selectAidCommand, command)) {
            return secureMessagingPrefix + cmccmm.b042604260426ЦЦ0426Ц("", ':', '\u0080', '\u0001') + HexUtils.toHex(command.data)
        }

        val selectAdfCommand = SeosApduFactory.selectAdfCommand(keyId, adfNames)
        if (matchesCommand(selectAdfCommand, command)) {
            return secureMessagingPrefix + cmccmm.b042604260426ЦЦ0426Ц("", '\u00f7', 'l', '\u0001') + describeSeosObjects(command.data)
        }

        val listAdfCommand = SeosApduFactory.listAdfCommand(false, false)
        if (matchesCommand(listAdfCommand, command)) {
            // The fourth header byte (P2 in an ISO 7816-4 header) chooses the option text from its
            // two lowest bits. For example, 0x03 has bits 0 and 1 set and takes the first branch,
            // 0x01 takes the second, 0x02 the third, and 0x00 adds nothing.
            val ctrlByte = command.header[3]
            val params = when {
                BitOperation.isBitSet(ctrlByte, 0) && BitOperation.isBitSet(ctrlByte, 1) -> cmccmm.b0426Ц0426ЦЦ0426Ц("", 'T', '\u0005')
                BitOperation.isBitSet(ctrlByte, 0) -> cmccmm.b042604260426ЦЦ0426Ц("", '9', '\u00f3', '\u0002')
                BitOperation.isBitSet(ctrlByte, 1) -> cmccmm.b042604260426ЦЦ0426Ц("", '\u0012', '\u0098', '\u0001')
                else -> ""
            }
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0007', '\u0000') + params
        }

        val selectGlobalAdfWithResponseCommand = SeosApduFactory.selectGlobalAdfWithResponseCommand(keyId)
        if (matchesCommand(selectGlobalAdfWithResponseCommand, command)) {
            // The fourth header byte is formatted directly into the pattern together with the
            // prefix.
            return String.format(
                cmccmm.b042604260426ЦЦ0426Ц("", '9', 'A', '\u0000'),
                secureMessagingPrefix,
                command.header[3]
            )
        }

        val selectGlobalAdfCommand = SeosApduFactory.selectGlobalAdfCommand()
        if (matchesCommand(selectGlobalAdfCommand, command)) {
            return secureMessagingPrefix + cmccmm.b042604260426ЦЦ0426Ц("", '#', '\u00ed', '\u0000')
        }

        val getChallengeCommand = SeosApduFactory.getChallengeCommand(keyId, ByteArray(0))
        if (matchesCommand(getChallengeCommand, command)) {
            // The TLV data picks the key label. TAG_PRIMARY is checked before TAG_SECONDARY, and
            // unparsable or missing data gives an empty label.
            val data = parseTlv(command)
            val key = when {
                data != null && data.hasTag(TlvData.TAG_PRIMARY) -> cmccmm.b0426Ц0426ЦЦ0426Ц("", 'c', '\u0000')
                data != null && data.hasTag(TlvData.TAG_SECONDARY) -> cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0015', '\u0002')
                else -> ""
            }
            return String.format(
                cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u001e', '\u0002'),
                secureMessagingPrefix,
                key,
                command.header[3],
                HexUtils.toHex(command.data)
            )
        }

        val getDataCommand = SeosApduFactory.getDataCommand(emptyBytes)
        if (matchesCommand(getDataCommand, command)) {
            // The first data byte is read only after hasData has confirmed at least one byte. A
            // leading byte other than the two known tags gives an empty payload.
            val dataStr = if (!hasData(command)) {
                ""
            } else {
                val respData = command.data
                when (respData[0]) {
                    // When the array is shorter than 2 bytes, copyOfRange throws because the start
                    // index is past the end, and describeCommand catches it.
                    TAG_DATA -> cmccmm.b0426Ц0426ЦЦ0426Ц("", 'z', '\u0001') + HexUtils.toHex(Arrays.copyOfRange(respData, 2, respData.size))
                    TAG_ALT_DATA -> cmccmm.b0426Ц0426ЦЦ0426Ц("", 'X', '\u0004') + HexUtils.toHex(Arrays.copyOfRange(respData, 1, respData.size))
                    else -> ""
                }
            }
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00e4', '\u0003') + dataStr
        }

        val putDataCommand = SeosApduFactory.putDataCommand()
        if (matchesCommand(putDataCommand, command)) {
            // An empty string from formatSeosObject means no object could be read, so the
            // separator before it is left out as well.
            val obj = formatSeosObject(command)
            val objStr = if (obj.isEmpty()) "" else cmccmm.b042604260426ЦЦ0426Ц("", '\u0082', '\u000c', '\u0002') + obj
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", '\r', '\u0005') + objStr
        }

        val amrCommand = SeosApduFactory.amrCommand()
        if (matchesCommand(amrCommand, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", 'n', '\u0000') + HexUtils.toHex(command.data)
        }

        val removeApplicationCommand = SeosApduFactory.removeApplicationCommand(emptyOid)
        if (matchesCommand(removeApplicationCommand, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00f6', '\u0005') + describeSeosObjects(command.data)
        }

        val getResponseCommand = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
        if (matchesCommand(getResponseCommand, command)) {
            // Le is shown only when the command carries one, and it is formatted as its own value.
            val le = if (command.le != null) String.format(cmccmm.b042604260426ЦЦ0426Ц("", 'u', 'p', '\u0002'), command.le) else ""
            return secureMessagingPrefix + cmccmm.b042604260426ЦЦ0426Ц("", '=', '\u00c2', '\u0003') + le
        }

        // Activate and deactivate templates need the whole header to be equal, not only the first
        // three bytes. The two activate-global forms are told apart from each other only by their
        // full header.
        val activateAdfCommand = SeosApduFactory.activateAdfCommand(emptyOid.seosData(), false)
        if (matchesExactHeader(activateAdfCommand, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", 'N', '\u0005') + describeSeosObjects(command.data)
        }

        val cmdActivateAdfGlobal = SeosApduFactory.activateGlobal()
        if (matchesExactHeader(cmdActivateAdfGlobal, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", 'k', '\u0004')
        }

        val cmdActivateAdfGlobalOneTime = SeosApduFactory.activateGlobalOneTime()
        if (matchesExactHeader(cmdActivateAdfGlobalOneTime, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0003', '\u0005')
        }

        val deactivateAdfCommand = SeosApduFactory.deactivateAdfCommand(emptyOid.seosData(), false)
        if (matchesExactHeader(deactivateAdfCommand, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", 's', '\u0000') + describeSeosObjects(command.data)
        }

        val cmdDeactivateAdfGlobal = SeosApduFactory.deactivateGlobalCommand()
        if (matchesExactHeader(cmdDeactivateAdfGlobal, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", 'i', '\u0002')
        }

        val akeCommand = SeosApduFactory.akeCommand(keyId)
        if (matchesCommand(akeCommand, command)) {
            val data = parseTlv(command)
            val tlvInfo = if (
                data != null &&
                data.hasTag(SeosTag(0xA0)) &&
                data.hasTag(TlvData.TAG_PRIMARY)
            ) {
                val epu = data.tagValue(SeosTag(0xA0))
                val pfl = data.tagValue(TlvData.TAG_PRIMARY)
                // Shows only the first 16 hex characters (8 bytes) of each value. A value shorter
                // than 8 bytes makes substring throw, and describeCommand catches that.
                StringBuilder()
                    .append(cmccmm.b042604260426ЦЦ0426Ц("", 'R', '\u001d', '\u0002'))
                    .append(HexUtils.toHex(epu).substring(0, 16))
                    .append(cmccmm.b0426Ц0426ЦЦ0426Ц("", 'T', '\u0001'))
                    .append(HexUtils.toHex(pfl).substring(0, 16))
                    .append(cmccmm.b0426Ц0426ЦЦ0426Ц("", 'r', '\u0000'))
                    .toString()
            } else {
                ""
            }
            return String.format(
                cmccmm.b042604260426ЦЦ0426Ц("", '\u0096', '\u0091', '\u0000'),
                secureMessagingPrefix,
                tlvInfo,
                command.header[3]
            )
        }

        // Same scheme as the AKE branch: TAG_PRIMARY wins over RESPONSE_TAG, and each value is cut
        // to 16 hex characters.
        val generalAuthEccCommand = SeosApduFactory.generalAuthenticateEcc(keyId)
        if (matchesCommand(generalAuthEccCommand, command)) {
            val data = parseTlv(command)
            val tlvInfo = when {
                data != null && data.hasTag(TlvData.TAG_PRIMARY) ->
                    cmccmm.b042604260426ЦЦ0426Ц("", 'D', '\n', '\u0003') +
                            HexUtils.toHex(data.tagValue(TlvData.TAG_PRIMARY)).substring(0, 16) +
                            cmccmm.b042604260426ЦЦ0426Ц("", 'Z', '\u0088', '\u0000')
                data != null && data.hasTag(TlvData.RESPONSE_TAG) ->
                    cmccmm.b042604260426ЦЦ0426Ц("", '\r', '\u00e5', '\u0000') +
                            HexUtils.toHex(data.tagValue(TlvData.RESPONSE_TAG)).substring(0, 16) +
                            cmccmm.b0426Ц0426ЦЦ0426Ц("", '0', '\u0005')
                else -> ""
            }
            return String.format(
                cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00ac', '\u0001'),
                secureMessagingPrefix,
                tlvInfo,
                command.header[3]
            )
        }

        val generalAuthEccTerminalModeCommand = SeosApduFactory.generalAuthenticateEccTerminalMode(keyId)
        if (matchesCommand(generalAuthEccTerminalModeCommand, command)) {
            val data = parseTlv(command)
            val tlvInfo = when {
                // The whole data in hex is compared with one fixed string before the tag checks,
                // so that exact payload gets its own label even if it also holds TAG_PRIMARY.
                data != null && cmccmm.b042604260426ЦЦ0426Ц("", '\u0084', '"', '\u0003') == HexUtils.toHex(command.data) ->
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", 'e', '\u0001')
                data != null && data.hasTag(TlvData.TAG_PRIMARY) ->
                    cmccmm.b042604260426ЦЦ0426Ц("", '\u00e0', '\u0091', '\u0002') +
                            HexUtils.toHex(data.tagValue(TlvData.TAG_PRIMARY)).substring(0, 16) +
                            cmccmm.b0426Ц0426ЦЦ0426Ц("", 'M', '\u0004')
                data != null && data.hasTag(TlvData.RESPONSE_TAG) ->
                    cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00cc', '\u0005') +
                            HexUtils.toHex(data.tagValue(TlvData.RESPONSE_TAG)).substring(0, 16) +
                            cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00fd', '\u0002')
                else -> ""
            }
            return String.format(
                cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00c7', '\u0003'),
                secureMessagingPrefix,
                tlvInfo,
                command.header[3]
            )
        }

        val adminSelectCommand = SeosApduFactory.adminSelectAdfCommand(adfNames)
        if (matchesCommand(adminSelectCommand, command)) {
            return secureMessagingPrefix + cmccmm.b042604260426ЦЦ0426Ц("", '6', '\u00cc', '\u0003') + describeSeosObjects(command.data)
        }

        val clearFileSystemCommand = SeosApduFactory.clearFileSystemCommand()
        if (matchesCommand(clearFileSystemCommand, command)) {
            return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", ',', '\u0002')
        }

        val initializeFileSystemCommand = SeosApduFactory.initializeFileSystemCommand(ByteArray(0))
        if (matchesCommand(initializeFileSystemCommand, command)) {
            return secureMessagingPrefix + cmccmm.b042604260426ЦЦ0426Ц("", '\u00f1', '6', '\u0003') + HexUtils.toHex(command.data)
        }

        // None of the templates matched.
        return secureMessagingPrefix + cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00ea', '\u0000') + command.toHexString()
    }

    /**
     * Returns null both when there is no data and when the bytes do not parse as TLV, so callers
     * treat both cases the same way.
     */
    private fun parseTlv(command: ApduCommand): TlvData? {
        return if (hasData(command)) {
            try {
                TlvData.parse(command.data)
            } catch (e: Exception) {
                null
            }
        } else null
    }

    /**
     * Formats the tag and data of the first Seos object in the command, or returns an empty string
     * when there is none.
     */
    private fun formatSeosObject(command: ApduCommand): String {
        val obj = parseSeosObject(command)
        return if (obj != null) {
            String.format(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0087', '\u0004'), obj.seosTag().tag(), HexUtils.toHex(obj.seosData()))
        } else ""
    }

    private fun parseSeosObject(command: ApduCommand): SeosObject? {
        return if (hasData(command)) {
            try {
                // Only the first object is read, and any bytes after it are ignored.
                SeosInputStream(command.data).readObject()
            } catch (e: IOException) {
                null
            }
        } else null
    }

    /**
     * Null data and zero-length data both count as no data.
     */
    private fun hasData(command: ApduCommand): Boolean {
        return command.data != null && command.data.isNotEmpty()
    }

    // Falls back to comparing only the first three header bytes when the full headers differ.
    private fun matchesCommand(expected: ApduCommand, actual: ApduCommand): Boolean {
        // Passes the actual command's secure-messaging and chaining flags so the expected header
        // is built with the same settings before the comparison.
        val expectedCleaned = expected.copyWithoutData(actual.usesSecureMessaging(), actual.isChained)
        val expectedHeader = expectedCleaned.header
        val actualHeader = actual.header
        if (Arrays.equals(actualHeader, expectedHeader)) {
            return true
        }
        return Arrays.equals(
            byteArrayOf(expectedHeader[0], expectedHeader[1], expectedHeader[2]),
            byteArrayOf(actualHeader[0], actualHeader[1], actualHeader[2])
        )
    }

    /**
     * Unlike matchesCommand, this has no three-byte fallback, so commands that differ only in the
     * fourth header byte stay apart.
     */
    private fun matchesExactHeader(expected: ApduCommand, actual: ApduCommand): Boolean {
        val expectedCleaned = expected.copyWithoutData(actual.usesSecureMessaging(), actual.isChained)
        return Arrays.equals(actual.header, expectedCleaned.header)
    }

    private fun oidToId(oid: Oid): String {
        // Parses the OID's TLV encoding as an ASN.1 object identifier and returns its
        // dotted-decimal string.
        return ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).id
    }

    /**
     * Reads objects until readObject returns null, which ends the sequence. Each OID becomes its
     * dotted form, and the results are joined with a separator.
     */
    private fun describeSeosObjects(bytes: ByteArray): String {
        return try {
            SeosInputStream(bytes).let { inputStream ->
                generateSequence { inputStream.readObject() }
                    .mapNotNull {
                        // Only OIDs are described; other objects are skipped.
                        if (it is Oid) {
                            oidToId(it)
                        } else {
                            null
                        }
                    }
                    .joinToString(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00a6', '\u0003'))
            }
        } catch (e: IOException) {
            // An IOException while reading drops any OIDs already read and returns this single
            // string instead.
            cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u009b', '\u0000')
        }
    }
}
