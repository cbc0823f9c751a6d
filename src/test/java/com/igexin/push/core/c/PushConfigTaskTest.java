package com.igexin.push.core.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The push config task stores its long as decimal text under key 21 of the config store. */
public class PushConfigTaskTest {

	@Test
	public void pushConfigTask() {
		new u(f.a(), 1425286800000L).a();
		assertEquals("1425286800000", f.a().getValue(21));
		// A negative long is expected back with its minus sign, as decimal text.
		new u(f.a(), -7L).a();
		assertEquals("-7", f.a().getValue(21));
	}
}
