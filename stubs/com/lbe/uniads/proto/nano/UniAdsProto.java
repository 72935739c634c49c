// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): its ads configuration messages, written by hand in the
// protobuf-javanano style (public fields, clear(), writeTo/mergeFrom, parseFrom). Only the fields callers use:
// AdsConfiguration {a=1 version, c=3 package name, e=5 pages}; AdsPage {a=1 name, c=3 UniAds.AdsType value,
// d=4 placements}; AdsPlacement {c=3 info}; PlacementInfo {a=1 UniAds.AdsProvider value, b=2 placement id,
// c=3 priority, e=5 ecpm}.
package com.lbe.uniads.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface UniAdsProto {

    final class AdsConfiguration extends MessageNano {
        public int a;
        public String c;
        public AdsPage[] e;

        public AdsConfiguration() {
            clear();
        }

        public AdsConfiguration clear() {
            a = 0;
            c = "";
            e = AdsPage.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (a != 0) {
                output.writeInt32(1, a);
            }
            if (!c.equals("")) {
                output.writeString(3, c);
            }
            if (e != null) {
                for (AdsPage page : e) {
                    if (page != null) {
                        output.writeMessage(5, page);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, a);
            }
            if (!c.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, c);
            }
            if (e != null) {
                for (AdsPage page : e) {
                    if (page != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(5, page);
                    }
                }
            }
            return size;
        }

        @Override
        public AdsConfiguration mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        a = input.readInt32();
                        break;
                    case 26:
                        c = input.readString();
                        break;
                    case 42: {
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int i = e == null ? 0 : e.length;
                        AdsPage[] pages = new AdsPage[i + count];
                        if (i != 0) {
                            System.arraycopy(e, 0, pages, 0, i);
                        }
                        for (; i < pages.length - 1; i++) {
                            pages[i] = new AdsPage();
                            input.readMessage(pages[i]);
                            input.readTag();
                        }
                        pages[i] = new AdsPage();
                        input.readMessage(pages[i]);
                        e = pages;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static AdsConfiguration parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AdsConfiguration(), data);
        }
    }

    final class AdsPage extends MessageNano {
        private static volatile AdsPage[] emptyArray;

        public String a;
        public int c;
        public AdsPlacement[] d;

        public static AdsPage[] emptyArray() {
            if (emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyArray == null) {
                        emptyArray = new AdsPage[0];
                    }
                }
            }
            return emptyArray;
        }

        public AdsPage() {
            clear();
        }

        public AdsPage clear() {
            a = "";
            c = 0;
            d = AdsPlacement.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!a.equals("")) {
                output.writeString(1, a);
            }
            if (c != 0) {
                output.writeInt32(3, c);
            }
            if (d != null) {
                for (AdsPlacement placement : d) {
                    if (placement != null) {
                        output.writeMessage(4, placement);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!a.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, a);
            }
            if (c != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, c);
            }
            if (d != null) {
                for (AdsPlacement placement : d) {
                    if (placement != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, placement);
                    }
                }
            }
            return size;
        }

        @Override
        public AdsPage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        a = input.readString();
                        break;
                    case 24:
                        c = input.readInt32();
                        break;
                    case 34: {
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = d == null ? 0 : d.length;
                        AdsPlacement[] placements = new AdsPlacement[i + count];
                        if (i != 0) {
                            System.arraycopy(d, 0, placements, 0, i);
                        }
                        for (; i < placements.length - 1; i++) {
                            placements[i] = new AdsPlacement();
                            input.readMessage(placements[i]);
                            input.readTag();
                        }
                        placements[i] = new AdsPlacement();
                        input.readMessage(placements[i]);
                        d = placements;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static AdsPage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AdsPage(), data);
        }
    }

    final class AdsPlacement extends MessageNano {
        private static volatile AdsPlacement[] emptyArray;

        public PlacementInfo c;

        public static AdsPlacement[] emptyArray() {
            if (emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyArray == null) {
                        emptyArray = new AdsPlacement[0];
                    }
                }
            }
            return emptyArray;
        }

        public AdsPlacement() {
            clear();
        }

        public AdsPlacement clear() {
            c = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (c != null) {
                output.writeMessage(3, c);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (c != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, c);
            }
            return size;
        }

        @Override
        public AdsPlacement mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 26:
                        if (c == null) {
                            c = new PlacementInfo();
                        }
                        input.readMessage(c);
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static AdsPlacement parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AdsPlacement(), data);
        }
    }

    final class PlacementInfo extends MessageNano {
        public int a;
        public String b;
        public int c;
        public int e;

        public PlacementInfo() {
            clear();
        }

        public PlacementInfo clear() {
            a = 0;
            b = "";
            c = 0;
            e = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (a != 0) {
                output.writeInt32(1, a);
            }
            if (!b.equals("")) {
                output.writeString(2, b);
            }
            if (c != 0) {
                output.writeInt32(3, c);
            }
            if (e != 0) {
                output.writeInt32(5, e);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, a);
            }
            if (!b.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, b);
            }
            if (c != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, c);
            }
            if (e != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, e);
            }
            return size;
        }

        @Override
        public PlacementInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        a = input.readInt32();
                        break;
                    case 18:
                        b = input.readString();
                        break;
                    case 24:
                        c = input.readInt32();
                        break;
                    case 40:
                        e = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static PlacementInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PlacementInfo(), data);
        }
    }
}
