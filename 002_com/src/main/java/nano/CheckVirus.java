/*
 * Defines the two messages of the virus check and the repeated-string helpers they share. Each
 * message's clear() sets its array to the shared empty array. writeTo and computeSerializedSize
 * call writeStrings and stringsSize with the same field number, so the bytes written match the
 * size the library reserves. mergeFrom reads tags until the input ends and hands each run of field
 * 1 to readStrings, which grows the array. Both messages have the same wire shape.
 */
package nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The virus check's messages (POST /virus/check), in the protobuf-javanano style:
 * CheckVirusRequest { repeated string package_name = 1; } (the packages of the apps to check) and
 * CheckVirusResponse { repeated string risk_package = 1; } (those of them the server lists as risks).
 */
public interface CheckVirus {

    final class CheckVirusRequest extends MessageNano {
        public String[] packageName;

        public CheckVirusRequest() {
            clear();
        }

        public CheckVirusRequest clear() {
            packageName = WireFormatNano.EMPTY_STRING_ARRAY;
            // -1 marks the size as not computed, so the next size query runs computeSerializedSize
            // again instead of reusing a stale value.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Empty strings are still written; only null entries are skipped, and stringsSize
            // skips the same ones, so the size agrees with the bytes.
            writeStrings(output, 1, packageName);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize() + stringsSize(1, packageName);
        }

        @Override
        public CheckVirusRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // A tag of 0 means the input is used up.
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    packageName = readStrings(input, 10, packageName);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static CheckVirusRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Malformed data throws InvalidProtocolBufferNanoException instead of returning a
            // partly filled message.
            return MessageNano.mergeFrom(new CheckVirusRequest(), data);
        }
    }

    final class CheckVirusResponse extends MessageNano {
        public String[] riskPackage;

        public CheckVirusResponse() {
            clear();
        }

        public CheckVirusResponse clear() {
            riskPackage = WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeStrings(output, 1, riskPackage);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize() + stringsSize(1, riskPackage);
        }

        @Override
        public CheckVirusResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    riskPackage = readStrings(input, 10, riskPackage);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static CheckVirusResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CheckVirusResponse(), data);
        }
    }

    /** Writes a repeated string field; null entries are skipped. */
    static void writeStrings(CodedOutputByteBufferNano output, int field, String[] values) throws IOException {
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    output.writeString(field, value);
                }
            }
        }
    }

    static int stringsSize(int field, String[] values) {
        int size = 0;
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    size += CodedOutputByteBufferNano.computeStringSize(field, value);
                }
            }
        }
        return size;
    }

    /** Reads a run of a repeated string field (the first tag already read) and appends it to values. */
    static String[] readStrings(CodedInputByteBufferNano input, int tag, String[] values) throws IOException {
        // Counts how many equal tags follow in a row, the current one included, without moving the
        // read position; three package names in a row give 3.
        int count = WireFormatNano.getRepeatedFieldArrayLength(input, tag);
        int i = values == null ? 0 : values.length;
        String[] result = new String[i + count];
        if (i != 0) {
            System.arraycopy(values, 0, result, 0, i);
        }
        // Each entry but the last is followed by reading the next tag, which count guarantees is
        // the same tag. The last string is read without taking the following tag, so mergeFrom's
        // loop reads it. With values of length 2 and count 3, result has 5 slots and slots 2 to 4
        // are filled here.
        for (; i < result.length - 1; i++) {
            result[i] = input.readString();
            input.readTag();
        }
        result[i] = input.readString();
        return result;
    }
}
