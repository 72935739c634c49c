/*
 * Defines the weather request and the nested response messages, each with clear, writeTo,
 * computeSerializedSize and mergeFrom kept in step on field numbers and default checks. Scalars
 * and strings at their default are not written, so the writer and the size counter must apply the
 * same check; writeString and stringSize hold that rule for strings. The response creates each
 * sub-message the first time its field is seen and merges into it, and it appends runs of
 * suggestions to its array. Only the two top-level messages have parseFrom.
 */
package nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The weather's messages (POST /weather/get_weather), in the protobuf-javanano style:
 * GetWeatherRequest { double longitude = 1; double latitude = 2; } (the last known location; none sent: 0, 0);
 * GetWeatherResponse { Location location = 1; Realtime realtime = 2; RealtimeAqi realtime_aqi = 3;
 * repeated Suggestion suggestion = 4; } with Location { string name = 1; string path = 2 (country,province,city); },
 * Realtime { float temperature = 1; string code = 2 (weather code, "00" clear); string text = 3; },
 * RealtimeAqi { string level = 1; } and Suggestion { string title = 1; string content = 2; }.
 */
public interface Weather {

    final class GetWeatherRequest extends MessageNano {
        public double longitude;
        public double latitude;

        public GetWeatherRequest() {
            clear();
        }

        public GetWeatherRequest clear() {
            // clear() runs from each constructor, so a new request holds 0, 0 and writes no bytes
            // at all.
            longitude = 0.0;
            latitude = 0.0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The bits are compared, not the values: +0.0 is skipped as the default, while -0.0
            // has its sign bit set and is written. The size counter below makes the same check, so
            // the two agree.
            if (Double.doubleToLongBits(longitude) != 0L) {
                output.writeDouble(1, longitude);
            }
            if (Double.doubleToLongBits(latitude) != 0L) {
                output.writeDouble(2, latitude);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (Double.doubleToLongBits(longitude) != 0L) {
                size += CodedOutputByteBufferNano.computeDoubleSize(1, longitude);
            }
            if (Double.doubleToLongBits(latitude) != 0L) {
                size += CodedOutputByteBufferNano.computeDoubleSize(2, latitude);
            }
            return size;
        }

        @Override
        public GetWeatherRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 9) {
                    longitude = input.readDouble();
                } else if (tag == 17) {
                    latitude = input.readDouble();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GetWeatherRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Fields are merged into a fresh request; malformed data throws
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new GetWeatherRequest(), data);
        }
    }

    final class GetWeatherResponse extends MessageNano {
        public Location location;
        public Realtime realtime;
        public RealtimeAqi realtimeAqi;
        public Suggestion[] suggestion;

        public GetWeatherResponse() {
            clear();
        }

        public GetWeatherResponse clear() {
            // Sub-messages start as null so that an absent field can be told apart from an empty
            // one. suggestion starts as the shared empty array so that mergeFrom can read its
            // length.
            location = null;
            realtime = null;
            realtimeAqi = null;
            suggestion = Suggestion.EMPTY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null sub-message is left out; writeMessage writes the tag, then the length, then
            // the message itself.
            if (location != null) {
                output.writeMessage(1, location);
            }
            if (realtime != null) {
                output.writeMessage(2, realtime);
            }
            if (realtimeAqi != null) {
                output.writeMessage(3, realtimeAqi);
            }
            // Each non-null suggestion becomes its own field-4 entry; null slots are skipped here
            // and in the size count below.
            if (suggestion != null) {
                for (Suggestion item : suggestion) {
                    if (item != null) {
                        output.writeMessage(4, item);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (location != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, location);
            }
            if (realtime != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, realtime);
            }
            if (realtimeAqi != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, realtimeAqi);
            }
            if (suggestion != null) {
                for (Suggestion item : suggestion) {
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, item);
                    }
                }
            }
            return size;
        }

        @Override
        public GetWeatherResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // A second field 1 in the input merges into the Location already read
                        // instead of replacing it: later strings overwrite earlier ones, and
                        // fields the later copy leaves out keep their values.
                        if (location == null) {
                            location = new Location();
                        }
                        input.readMessage(location);
                        break;
                    case 18:
                        if (realtime == null) {
                            realtime = new Realtime();
                        }
                        input.readMessage(realtime);
                        break;
                    case 26:
                        if (realtimeAqi == null) {
                            realtimeAqi = new RealtimeAqi();
                        }
                        input.readMessage(realtimeAqi);
                        break;
                    case 34: {
                        // Counts the field-4 entries that follow in a row, this one included,
                        // without consuming them.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = suggestion.length;
                        // New entries are appended after those from earlier runs; for example, 2
                        // already read and a run of 3 give 5 slots, filled from index 2.
                        Suggestion[] result = new Suggestion[i + count];
                        System.arraycopy(suggestion, 0, result, 0, i);
                        for (; i < result.length; i++) {
                            result[i] = new Suggestion();
                            input.readMessage(result[i]);
                            // The tag between entries is consumed here. After the last entry it is
                            // left for the outer loop, which reads it as the next field.
                            if (i < result.length - 1) {
                                input.readTag();
                            }
                        }
                        suggestion = result;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static GetWeatherResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GetWeatherResponse(), data);
        }
    }

    final class Location extends MessageNano {
        public String name;
        public String path;

        public Location() {
            clear();
        }

        public Location clear() {
            // Strings default to empty, not null, so a parsed Location never holds null for an
            // absent field.
            name = "";
            path = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // An empty name or path adds no bytes, matching stringSize in the size count.
            writeString(output, 1, name);
            writeString(output, 2, path);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize() + stringSize(1, name) + stringSize(2, path);
        }

        @Override
        public Location mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    name = input.readString();
                } else if (tag == 18) {
                    path = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    final class Realtime extends MessageNano {
        public float temperature;
        public String code;
        public String text;

        public Realtime() {
            clear();
        }

        public Realtime clear() {
            temperature = 0f;
            code = "";
            text = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Only a temperature of +0.0 is left out, because its 32-bit pattern is all zeros;
            // -0.0 is written.
            if (Float.floatToIntBits(temperature) != 0) {
                output.writeFloat(1, temperature);
            }
            writeString(output, 2, code);
            writeString(output, 3, text);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The float adds its size only under the same check that writeTo uses.
            int size = super.computeSerializedSize() + stringSize(2, code) + stringSize(3, text);
            if (Float.floatToIntBits(temperature) != 0) {
                size += CodedOutputByteBufferNano.computeFloatSize(1, temperature);
            }
            return size;
        }

        @Override
        public Realtime mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 13) {
                    temperature = input.readFloat();
                } else if (tag == 18) {
                    code = input.readString();
                } else if (tag == 26) {
                    text = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    final class RealtimeAqi extends MessageNano {
        public String level;

        public RealtimeAqi() {
            clear();
        }

        public RealtimeAqi clear() {
            level = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, level);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize() + stringSize(1, level);
        }

        @Override
        public RealtimeAqi mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    level = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    final class Suggestion extends MessageNano {
        /**
         * One shared zero-length array is the cleared value of every response's suggestion list;
         * because it is empty, nothing is ever stored in it.
         */
        static final Suggestion[] EMPTY = new Suggestion[0];

        public String title;
        public String content;

        public Suggestion() {
            clear();
        }

        public Suggestion clear() {
            title = "";
            content = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, title);
            writeString(output, 2, content);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize() + stringSize(1, title) + stringSize(2, content);
        }

        @Override
        public Suggestion mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    title = input.readString();
                } else if (tag == 18) {
                    content = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    /** An empty or null string is not written, as in proto3. */
    static void writeString(CodedOutputByteBufferNano output, int field, String value) throws IOException {
        if (value != null && !value.isEmpty()) {
            output.writeString(field, value);
        }
    }

    static int stringSize(int field, String value) {
        // Returns 0 for exactly the values writeString skips; otherwise the size covers the tag,
        // the length prefix and the UTF-8 bytes.
        return value != null && !value.isEmpty() ? CodedOutputByteBufferNano.computeStringSize(field, value) : 0;
    }
}
