/*
 * Subclass of d holding a long, which a() passes as a string to f's static a with 21.
 */
package com.igexin.push.core.c;

import com.igexin.push.b.d;

class u extends d {
    final f b;
    final long a;

    u(f outer, long value) {
        this.b = outer;
        this.a = value;
    }

    @Override // com.igexin.push.b.d
    public void a() {
        f.a(f.a(), c, 21, String.valueOf(this.a));
    }
}
