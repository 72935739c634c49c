/*
 * Defines the protobuf nano messages for the news list request and response. Each message resets
 * its fields in clear(), which its constructor calls. writeTo and computeSerializedSize both skip
 * fields at their defaults (zero, empty string, null), so the computed size matches the bytes
 * written. mergeFrom reads tags until end of input or until a field it cannot skip. Repeated
 * fields are appended to the array already held, so merging twice into one object adds up the
 * entries, while parseFrom always starts from a new object.
 */
package nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The news list's messages (POST /weather/news/get_news_list), in the protobuf-javanano style:
 * GetNewsListRequest { int32 page = 1; int32 page_size = 2; };
 * GetNewsListResponse { int32 page = 1; repeated newsObj news_list = 2; } (page: the page to ask for next);
 * newsObj { string art_title = 1; string title = 2; string source = 3; int64 publish_time = 4 (ms);
 * repeated string image_url = 5; int32 type = 6 (3: several pictures); string url = 7; }.
 */
public interface News {

    /**
     * Both fields are left out of the output when zero, so a request with page 0 and pageSize 0
     * writes no bytes.
     */
    final class GetNewsListRequest extends MessageNano {
        public int page;
        public int pageSize;

        public GetNewsListRequest() {
            clear();
        }

        public GetNewsListRequest clear() {
            page = 0;
            pageSize = 0;
            // A cachedSize of -1 marks the size as not yet computed, so MessageNano computes it
            // again on the next getSerializedSize.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (page != 0) {
                output.writeInt32(1, page);
            }
            if (pageSize != 0) {
                output.writeInt32(2, pageSize);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (page != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, page);
            }
            if (pageSize != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, pageSize);
            }
            return size;
        }

        @Override
        public GetNewsListRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left by 3 bits plus the wire type. Tag 8 is
                // field 1 as a varint (1<<3|0), tag 16 is field 2 as a varint, and 0 means end of
                // input.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 8) {
                    page = input.readInt32();
                } else if (tag == 16) {
                    pageSize = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GetNewsListRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GetNewsListRequest(), data);
        }
    }

    /**
     * clear() sets newsList to the shared empty array, and mergeFrom relies on that when it reads
     * the array's length.
     */
    final class GetNewsListResponse extends MessageNano {
        public int page;
        public newsObj[] newsList;

        public GetNewsListResponse() {
            clear();
        }

        public GetNewsListResponse clear() {
            page = 0;
            newsList = newsObj.EMPTY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (page != 0) {
                output.writeInt32(1, page);
            }
            // Null entries are skipped rather than written as empty messages.
            // computeSerializedSize skips them the same way, so the size and the output agree.
            if (newsList != null) {
                for (newsObj item : newsList) {
                    if (item != null) {
                        output.writeMessage(2, item);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (page != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, page);
            }
            if (newsList != null) {
                for (newsObj item : newsList) {
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, item);
                    }
                }
            }
            return size;
        }

        @Override
        public GetNewsListResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 8) {
                    page = input.readInt32();
                } else if (tag == 18) {
                    // Counts how many tags of 18 follow in a row, then rewinds, so the array grows
                    // once for each run of tags. For example, 2 entries already held plus 3 in a
                    // row gives a 5-slot array.
                    int count = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    int i = newsList.length;
                    newsObj[] result = new newsObj[i + count];
                    System.arraycopy(newsList, 0, result, 0, i);
                    for (; i < result.length; i++) {
                        result[i] = new newsObj();
                        input.readMessage(result[i]);
                        // The tag of each following element is read here, but not after the last
                        // one, because the outer loop's readTag reads the next field.
                        if (i < result.length - 1) {
                            input.readTag();
                        }
                    }
                    newsList = result;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GetNewsListResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GetNewsListResponse(), data);
        }
    }

    final class newsObj extends MessageNano {
        /**
         * A shared zero-length array used as the default for newsList. Having no slots, it cannot
         * be written to.
         */
        static final newsObj[] EMPTY = new newsObj[0];

        public String artTitle;
        public String title;
        public String source;
        public long publishTime;
        public String[] imageUrl;
        public int type;
        public String url;

        public newsObj() {
            clear();
        }

        /**
         * Strings default to empty instead of null, and imageUrl to the shared empty array, so
         * after clear() no field is null.
         */
        public newsObj clear() {
            artTitle = "";
            title = "";
            source = "";
            publishTime = 0L;
            imageUrl = WireFormatNano.EMPTY_STRING_ARRAY;
            type = 0;
            url = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Null or empty strings are not written, so an empty title reads back as the empty
            // default.
            writeString(output, 1, artTitle);
            writeString(output, 2, title);
            writeString(output, 3, source);
            if (publishTime != 0L) {
                output.writeInt64(4, publishTime);
            }
            if (imageUrl != null) {
                for (String value : imageUrl) {
                    if (value != null) {
                        output.writeString(5, value);
                    }
                }
            }
            if (type != 0) {
                output.writeInt32(6, type);
            }
            writeString(output, 7, url);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize() + stringSize(1, artTitle) + stringSize(2, title)
                    + stringSize(3, source) + stringSize(7, url);
            if (publishTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, publishTime);
            }
            if (imageUrl != null) {
                for (String value : imageUrl) {
                    if (value != null) {
                        size += CodedOutputByteBufferNano.computeStringSize(5, value);
                    }
                }
            }
            if (type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, type);
            }
            return size;
        }

        @Override
        public newsObj mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        artTitle = input.readString();
                        break;
                    case 18:
                        title = input.readString();
                        break;
                    case 26:
                        source = input.readString();
                        break;
                    // Tag 32 is field 4 as a varint (4<<3|0), read as a signed 64-bit value.
                    case 32:
                        publishTime = input.readInt64();
                        break;
                    case 42: {
                        // Tag 42 is field 5, length-delimited. A run of image URLs is read in one
                        // pass, in the same way as newsList.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int i = imageUrl.length;
                        String[] result = new String[i + count];
                        System.arraycopy(imageUrl, 0, result, 0, i);
                        for (; i < result.length; i++) {
                            result[i] = input.readString();
                            if (i < result.length - 1) {
                                input.readTag();
                            }
                        }
                        imageUrl = result;
                        break;
                    }
                    case 48:
                        type = input.readInt32();
                        break;
                    case 58:
                        url = input.readString();
                        break;
                    // Unknown field numbers are skipped, so messages that carry extra fields still
                    // parse.
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static newsObj parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new newsObj(), data);
        }

        private static void writeString(CodedOutputByteBufferNano output, int field, String value) throws IOException {
            if (value != null && !value.isEmpty()) {
                output.writeString(field, value);
            }
        }

        /**
         * Must use the same empty test as writeString, or the computed size would not match the
         * bytes written.
         */
        private static int stringSize(int field, String value) {
            return value != null && !value.isEmpty() ? CodedOutputByteBufferNano.computeStringSize(field, value) : 0;
        }
    }
}
