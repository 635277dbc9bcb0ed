package com.google.protobuf;

import shared.SharedOps;

public final class x0_2 implements I0_2 {
    /**
     * Used only for calls with no result, so a null helper fails here before any field is read.
     */
    public final T0_2 b;
    public final A_2 c;
    /**
     * Prototype message used only by d() to create new instances.
     */
    public final t0_2 a_2;

    public x0_2(T0_2 unknownFieldsHelper, A_2 extensionSchema, t0_2 defaultInstance) {
        this.b = unknownFieldsHelper;
        extensionSchema.getClass();
        this.c = extensionSchema;
        this.a_2 = defaultInstance;
    }

    @Override
    public final int e(L_2 message) {
        this.b.getClass();
        S0 fields = message.unknownFields;
        int cachedSize = fields.d;
        if (cachedSize != -1) {
            return cachedSize;
        }
        int total = 0;
        for (int i = 0; i < fields.a; i++) {
            // The tag's low three bits are the wire type; shifting them off leaves the field
            // number.
            int fieldNumber = fields.b[i] >>> 3;
            n_2 value = (n_2) fields.c[i];
            // The start and end group tags of item 1 are counted together, hence the doubling.
            int tagSize = v_2.q0(1) * 2;
            int numberSize = v_2.r0(2, fieldNumber) + tagSize;
            total += v_2.Z(3, value) + numberSize;
        }
        fields.d = total;
        return total;
    }

    @Override
    public final boolean g(L_2 message, Object other) {
        this.b.getClass();
        // Only unknown fields are compared; known message fields are not part of this check.
        if (!message.unknownFields.equals(((L_2) other).unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int i(L_2 message) {
        this.b.getClass();
        return message.unknownFields.hashCode();
    }

    @Override
    public final Object d() {
        t0_2 prototype = this.a_2;
        // The mutable-instance path is taken for L_2 prototypes; any other prototype is built
        // through its builder without the required-field check.
        if (prototype instanceof L_2) {
            return ((L_2) prototype).newMutableInstance();
        }
        return prototype.newBuilderForType().buildPartial();
    }

    @Override
    public final boolean c(Object obj) {
        SharedOps.checkObject(obj);
        throw null;
    }

    @Override
    public final void b(Object obj) {
        this.b.getClass();
        T0_2.b(obj);
        this.c.getClass();
        SharedOps.checkObject(obj);
        throw null;
    }

    @Override
    public final void a(Object obj, Object other) {
        J0_2.A(this.b, obj, other);
    }

    @Override
    public final void f(Object obj, l0_2 writer) {
        this.c.getClass();
        SharedOps.checkObject(obj);
        throw null;
    }

    @Override
    public final void j(Object obj, androidx.datastore.preferences.protobuf.j_2 reader, z_2 registry) {
        this.b.getClass();
        T0_2.a(obj);
        this.c.getClass();
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void h(Object obj, byte[] bytes, int offset, int limit, g_2 state) {
        L_2 message = (L_2) obj;
        // The shared empty S0.f is replaced with a private S0 before parsing, so the shared
        // default is never written.
        if (message.unknownFields == S0.f) {
            message.unknownFields = new S0();
        }
        obj.getClass();
        throw new ClassCastException();
    }
}
