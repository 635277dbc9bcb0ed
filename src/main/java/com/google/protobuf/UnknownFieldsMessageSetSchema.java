/*
 * Protobuf Schema whose size, equality and hashing look only at the unknownFields set of a
 * GeneratedMessageLite: the size is that set's message-set size, and equals and hashCode compare
 * or hash that set alone. The two-message merge copies unknown fields through SchemaUtil using the
 * helper b, and newInstance builds from the prototype a_2. The size, equality and hashing methods
 * cast their arguments to GeneratedMessageLite, so other message types throw ClassCastException.
 */
package com.google.protobuf;

import java.util.Objects;

public final class UnknownFieldsMessageSetSchema implements Schema<Object> {
    /**
     * Unknown-field helper, handed to SchemaUtil in the two-message merge.
     */
    public final UnknownFieldSchema<?, ?> b;
    /**
     * Extension schema, required to be non-null at construction.
     */
    public final ExtensionSchema<?> c;
    /**
     * Prototype message used only by newInstance() to create new instances.
     */
    public final MessageLite a_2;

    public UnknownFieldsMessageSetSchema(UnknownFieldSchema<?, ?> unknownFieldsHelper, ExtensionSchema<?> extensionSchema, MessageLite defaultInstance) {
        this.b = unknownFieldsHelper;
        // getClass() throws NullPointerException if the extension schema is null; the other two
        // arguments are not checked.
        extensionSchema.getClass();
        this.c = extensionSchema;
        this.a_2 = defaultInstance;
    }

    @Override
    public final int getSerializedSize(Object message) {
        this.b.getClass();
        // Reads only the unknown-field set, so no other state of the message counts toward the
        // size.
        return ((GeneratedMessageLite<?, ?>) message).unknownFields.getSerializedSizeAsMessageSet();
    }

    @Override
    public final boolean equals(Object message, Object other) {
        this.b.getClass();
        // Two messages with equal unknown-field sets compare equal, whatever else they hold.
        if (!((GeneratedMessageLite<?, ?>) message).unknownFields.equals(((GeneratedMessageLite<?, ?>) other).unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode(Object obj) {
        this.b.getClass();
        GeneratedMessageLite<?, ?> message = (GeneratedMessageLite<?, ?>) obj;
        // Hashes only the unknown-field set, matching what equals compares.
        return message.unknownFields.hashCode();
    }

    @Override
    public final Object newInstance() {
        MessageLite prototype = this.a_2;
        // The mutable-instance path is taken for GeneratedMessageLite prototypes; any other is built
        // through its builder without the required-field check.
        if (prototype instanceof GeneratedMessageLite) {
            return ((GeneratedMessageLite<?, ?>) prototype).newMutableInstance();
        }
        return prototype.newBuilderForType().buildPartial();
    }

    @Override
    public final boolean isInitialized(Object obj) {
        Objects.requireNonNull(obj);
        throw null;
    }

    @Override
    public final void makeImmutable(Object obj) {
        this.b.getClass();
        this.b.makeImmutable(obj);
        this.c.getClass();
        Objects.requireNonNull(obj);
        throw null;
    }

    @Override
    public final void mergeFrom(Object obj, Object other) {
        // Merges only the unknown fields of other into obj.
        SchemaUtil.mergeUnknownFields(this.b, obj, other);
    }

    @Override
    public final void writeTo(Object obj, Writer writer) {
        this.c.getClass();
        Objects.requireNonNull(obj);
        throw null;
    }

    @Override
    public final void mergeFrom(Object obj, Reader reader, ExtensionRegistryLite registry) {
        this.b.getClass();
        this.b.getBuilderFromMessage(obj);
        this.c.getClass();
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void mergeFrom(Object obj, byte[] bytes, int offset, int limit, ArrayDecoders.Registers state) {
        GeneratedMessageLite<?, ?> message = (GeneratedMessageLite<?, ?>) obj;
        // The shared empty default instance is replaced with a new one before parsing, so the shared
        // default is never written.
        if (message.unknownFields == UnknownFieldSetLite.getDefaultInstance()) {
            message.unknownFields = UnknownFieldSetLite.newInstance();
        }
        obj.getClass();
        throw new ClassCastException();
    }
}
