/*
 * Defines the report request and its empty acknowledgement as hand-written javanano messages. Each
 * clear() sets every field to its default and marks the size as not yet computed. writeTo emits
 * only non-default fields in field-number order, and computeSerializedSize counts exactly those
 * bytes. mergeFrom reads tags until the end of input, overwriting scalars and appending repeated
 * entries. The Nano helpers hold the skip-empty rules that writing and sizing share, which keeps
 * the two in step. parseFrom merges a byte array into a fresh message.
 */
package policy.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The key-event report's messages (POST /cm/addiction-report), in the protobuf-javanano style:
 * AddictionReportRequest { int32 event_type = 1; string device_id = 2; string channel = 3; string device_model = 4;
 * string os_version = 5; string app_version = 6; string app_name = 7; string package_name = 8;
 * repeated ExtraEntry extras = 9; int32 ad_show_count = 10; int32 ad_click_count = 11;
 * repeated PlacementIdAdShowCntEntry placement_ad_show_counts = 12; string placement_id = 13; string extra_info = 14; }
 * with ExtraEntry { string key = 1; string value = 2; } and PlacementIdAdShowCntEntry { string placement_id = 1;
 * int32 show_count = 2; }; AddictionReportResponse { } (the acknowledgement).
 */
public interface ReportE {

    final class AddictionReportRequest extends MessageNano {

        public static final class ExtraEntry extends MessageNano {
            /**
             * A shared zero-length default for extras, so a cleared request never holds a null
             * array and no empty array is allocated per instance.
             */
            static final ExtraEntry[] EMPTY = new ExtraEntry[0];

            public String key;
            public String value;

            public ExtraEntry() {
                clear();
            }

            /**
             * Empty strings are the defaults because Nano.writeString skips them, so a cleared
             * entry serializes to zero bytes. A cachedSize of -1 marks the size as not yet
             * computed.
             */
            public ExtraEntry clear() {
                key = "";
                value = "";
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Key is written before value, in field-number order. An empty key or value is
                // left off the wire and reads back as the empty default.
                Nano.writeString(output, 1, key);
                Nano.writeString(output, 2, value);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // Must count exactly what writeTo writes, because when this entry is nested its
                // size becomes the length prefix in front of it. Example: key "ab" with an empty
                // value gives 1 tag byte + 1 length byte + 2 bytes = 4.
                return super.computeSerializedSize() + Nano.stringSize(1, key) + Nano.stringSize(2, value);
            }

            @Override
            public ExtraEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    // readTag returns 0 at the end of the input, or at the end of this nested
                    // entry's length limit, and that ends the merge.
                    if (tag == 0) {
                        return this;
                    } else if (tag == 10) {
                        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited
                        // string. Tag 18 below is field 2 the same way (2 << 3 | 2).
                        key = input.readString();
                    } else if (tag == 18) {
                        value = input.readString();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                }
            }
        }

        public static final class PlacementIdAdShowCntEntry extends MessageNano {
            static final PlacementIdAdShowCntEntry[] EMPTY = new PlacementIdAdShowCntEntry[0];

            public String placementId;
            public int showCount;

            public PlacementIdAdShowCntEntry() {
                clear();
            }

            public PlacementIdAdShowCntEntry clear() {
                placementId = "";
                showCount = 0;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                Nano.writeString(output, 1, placementId);
                // Zero is the default and is left off the wire, so a count of 0 and an absent
                // count read back the same.
                if (showCount != 0) {
                    output.writeInt32(2, showCount);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize() + Nano.stringSize(1, placementId);
                if (showCount != 0) {
                    // computeInt32Size covers the tag and the varint. A count of 5 takes 2 bytes,
                    // while a negative count is sign-extended and takes 11 (1 tag byte + 10).
                    size += CodedOutputByteBufferNano.computeInt32Size(2, showCount);
                }
                return size;
            }

            @Override
            public PlacementIdAdShowCntEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    if (tag == 0) {
                        return this;
                    } else if (tag == 10) {
                        placementId = input.readString();
                    } else if (tag == 16) {
                        // Tag 16 is field 2 with wire type 0 (2 << 3 | 0), a varint.
                        showCount = input.readInt32();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                }
            }
        }

        public int eventType;
        public String deviceId;
        public String channel;
        public String deviceModel;
        public String osVersion;
        public String appVersion;
        public String appName;
        public String packageName;
        /**
         * Never null after clear(). mergeFrom appends to this array rather than replacing it, so
         * merging two inputs concatenates their entries.
         */
        public ExtraEntry[] extras;
        public int adShowCount;
        public int adClickCount;
        public PlacementIdAdShowCntEntry[] placementAdShowCounts;
        public String placementId;
        public String extraInfo;

        public AddictionReportRequest() {
            clear();
        }

        public AddictionReportRequest clear() {
            eventType = 0;
            deviceId = "";
            channel = "";
            deviceModel = "";
            osVersion = "";
            appVersion = "";
            appName = "";
            packageName = "";
            extras = ExtraEntry.EMPTY;
            adShowCount = 0;
            adClickCount = 0;
            placementAdShowCounts = PlacementIdAdShowCntEntry.EMPTY;
            placementId = "";
            extraInfo = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Int32 fields are written only when nonzero, which matches the sizing below. Fields
            // go out in order of number, 1 to 14.
            if (eventType != 0) {
                output.writeInt32(1, eventType);
            }
            Nano.writeString(output, 2, deviceId);
            Nano.writeString(output, 3, channel);
            Nano.writeString(output, 4, deviceModel);
            Nano.writeString(output, 5, osVersion);
            Nano.writeString(output, 6, appVersion);
            Nano.writeString(output, 7, appName);
            Nano.writeString(output, 8, packageName);
            // Each entry is written as its own length-prefixed field-9 record, not as one block.
            // Null slots in the array are skipped.
            Nano.writeMessages(output, 9, extras);
            if (adShowCount != 0) {
                output.writeInt32(10, adShowCount);
            }
            if (adClickCount != 0) {
                output.writeInt32(11, adClickCount);
            }
            Nano.writeMessages(output, 12, placementAdShowCounts);
            Nano.writeString(output, 13, placementId);
            Nano.writeString(output, 14, extraInfo);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must mirror writeTo field for field. A field counted here but not written, or
            // written but not counted, makes the stated size disagree with the bytes actually
            // written.
            int size = super.computeSerializedSize();
            if (eventType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, eventType);
            }
            size += Nano.stringSize(2, deviceId) + Nano.stringSize(3, channel) + Nano.stringSize(4, deviceModel)
                    + Nano.stringSize(5, osVersion) + Nano.stringSize(6, appVersion) + Nano.stringSize(7, appName)
                    + Nano.stringSize(8, packageName) + Nano.messagesSize(9, extras);
            if (adShowCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(10, adShowCount);
            }
            if (adClickCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(11, adClickCount);
            }
            return size + Nano.messagesSize(12, placementAdShowCounts) + Nano.stringSize(13, placementId)
                    + Nano.stringSize(14, extraInfo);
        }

        @Override
        public AddictionReportRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Each case is the field number shifted left by 3 plus the wire type. 8 is field 1
                // as a varint; 18 through 66 are fields 2 to 8 as strings (wire type 2); 80 and 88
                // are fields 10 and 11 as varints; 106 and 114 are fields 13 and 14 as strings.
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // A later occurrence of a scalar field overwrites an earlier one.
                        eventType = input.readInt32();
                        break;
                    case 18:
                        deviceId = input.readString();
                        break;
                    case 26:
                        channel = input.readString();
                        break;
                    case 34:
                        deviceModel = input.readString();
                        break;
                    case 42:
                        osVersion = input.readString();
                        break;
                    case 50:
                        appVersion = input.readString();
                        break;
                    case 58:
                        appName = input.readString();
                        break;
                    case 66:
                        packageName = input.readString();
                        break;
                    case 74: {
                        // getRepeatedFieldArrayLength looks ahead, counts how many consecutive
                        // records carry tag 74 (starting with the one just read), then rewinds.
                        // The array is therefore grown once per run rather than once per entry.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                        int i = extras.length;
                        // Existing entries are kept. With 1 entry already present and a run of 2,
                        // the new array has 3 slots and reading starts at index 1.
                        ExtraEntry[] result = new ExtraEntry[i + count];
                        System.arraycopy(extras, 0, result, 0, i);
                        for (; i < result.length; i++) {
                            result[i] = new ExtraEntry();
                            input.readMessage(result[i]);
                            // Between entries of a run, the next tag (known to be 74) is consumed
                            // here. After the last entry, the loop's own readTag reads whatever
                            // follows.
                            if (i < result.length - 1) {
                                input.readTag();
                            }
                        }
                        extras = result;
                        break;
                    }
                    case 80:
                        adShowCount = input.readInt32();
                        break;
                    case 88:
                        adClickCount = input.readInt32();
                        break;
                    case 98: {
                        // The same run-based append as for extras, for field 12 (tag 98 = 12 << 3
                        // | 2).
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
                        int i = placementAdShowCounts.length;
                        PlacementIdAdShowCntEntry[] result = new PlacementIdAdShowCntEntry[i + count];
                        System.arraycopy(placementAdShowCounts, 0, result, 0, i);
                        for (; i < result.length; i++) {
                            result[i] = new PlacementIdAdShowCntEntry();
                            input.readMessage(result[i]);
                            if (i < result.length - 1) {
                                input.readTag();
                            }
                        }
                        placementAdShowCounts = result;
                        break;
                    }
                    case 106:
                        placementId = input.readString();
                        break;
                    case 114:
                        extraInfo = input.readString();
                        break;
                    default:
                        // An unskippable tag, such as an end-group tag, stops the merge and keeps
                        // the fields read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * The library throws InvalidProtocolBufferNanoException when the bytes are malformed.
         */
        public static AddictionReportRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AddictionReportRequest(), data);
        }
    }

    /** The server's acknowledgement: a reply at all means the report was recorded. */
    final class AddictionReportResponse extends MessageNano {

        /**
         * With no fields, only the size cache needs to start out as not computed, and the message
         * serializes to zero bytes.
         */
        public AddictionReportResponse() {
            cachedSize = -1;
        }

        @Override
        public AddictionReportResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Every field the server sends is skipped and dropped. Only the end of input, or
                // an unskippable tag, returns.
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * An empty byte array parses to a valid response, since the loop returns at the first tag
         * 0.
         */
        public static AddictionReportResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AddictionReportResponse(), data);
        }
    }

    /** Field helpers shared by the messages above (an empty or null string is not written, as in proto3). */
    final class Nano {
        private Nano() {
        }

        /**
         * Null and empty are both skipped, which is why clear() uses empty strings as defaults. A
         * reader therefore cannot tell an empty value from an unset one.
         */
        static void writeString(CodedOutputByteBufferNano output, int field, String value) throws IOException {
            if (value != null && !value.isEmpty()) {
                output.writeString(field, value);
            }
        }

        /**
         * Returns 0 exactly when writeString would write nothing. Otherwise it counts the tag, the
         * length varint and the UTF-8 bytes; for example, "abc" under a field number below 16
         * gives 5.
         */
        static int stringSize(int field, String value) {
            return value != null && !value.isEmpty() ? CodedOutputByteBufferNano.computeStringSize(field, value) : 0;
        }

        /**
         * Writes each non-null element as a separate, length-prefixed record under the same field
         * number.
         */
        static void writeMessages(CodedOutputByteBufferNano output, int field, MessageNano[] values) throws IOException {
            if (values != null) {
                for (MessageNano value : values) {
                    if (value != null) {
                        output.writeMessage(field, value);
                    }
                }
            }
        }

        /**
         * Skips the same null slots as writeMessages. computeMessageSize also stores each
         * element's size in the element's cache, and writing reuses that cached size as the length
         * prefix, so sizing must run before writing.
         */
        static int messagesSize(int field, MessageNano[] values) {
            int size = 0;
            if (values != null) {
                for (MessageNano value : values) {
                    if (value != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(field, value);
                    }
                }
            }
            return size;
        }
    }
}
