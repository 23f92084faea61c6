/*
 * Plain unit tests, with no Eclipse runtime, of three small helpers: an indenting source writer, a
 * two-level hash map, and an abstract map from keys to value collections, here completed with hash
 * sets.
 */
package com.bea.ide.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class HelpersTest {

	@Test
	public void sourceWriterIndents() {
		StringWriter out = new StringWriter();
		SourceWriter writer = new SourceWriter(new PrintWriter(out));
		writer.println("class A {");
		writer.indent();
		writer.println("int a;");
		// The indent is level times size: one level at the default size gives four spaces, and
		// after the size becomes 2, two levels also give four.
		writer.setIndentSize(2);
		writer.indent();
		writer.printIndent();
		writer.print("b");
		writer.println();
		// Two outdents bring the level back to zero before the closing brace.
		writer.outdent();
		writer.outdent();
		writer.println("}");
		writer.flush();
		assertEquals("class A {\n    int a;\n    b\n}\n", out.toString());
		writer.close();
	}

	@Test
	public void dualHashMapDropsEmptyInnerMaps() {
		DualHashMap<String, Integer, String> map = new DualHashMap<String, Integer, String>();
		map.put("a", 1, "a1");
		map.put("a", 2, "a2");
		assertEquals("a2", map.get("a", 2));
		assertNull(map.get("b", 1));
		assertTrue(map.containsKey("a") && map.containsKey("a", 1));
		assertFalse(map.containsKey("a", 3) || map.containsKey("b", 1));
		// Removing the last inner entry drops the outer key too, as the later containsKey check
		// shows.
		assertEquals("a1", map.remove("a", 1));
		assertEquals(Collections.singletonMap(2, "a2"), map.get("a"));
		assertEquals("a2", map.remove("a", 2));
		assertFalse(map.containsKey("a"));
		// Removing from an absent key answers null.
		assertNull(map.remove("a", 2));
		map.put("c", 1, "c1");
		// Removing by outer key alone answers the whole inner map.
		assertEquals(Collections.singletonMap(1, "c1"), map.remove("c"));
	}

	/** A caller's collection map: sets of values in a hash map. */
	static class SetMap extends CollectionMap<String, String, Set<String>> {
		/**
		 * The four hooks pick the backing map, the collection made for a new key, the empty
		 * collection answered for unknown keys and the read-only view that get returns.
		 */
		protected Map<String, Set<String>> createMap() { return new HashMap<String, Set<String>>(); }
		protected Set<String> newCollection() { return new HashSet<String>(); }
		protected Set<String> emptyCollection() { return Collections.emptySet(); }
		protected Set<String> unmodifiableCollection(Set<String> set) { return Collections.unmodifiableSet(set); }
	}

	@Test
	public void collectionMapKeepsSeveralValuesPerKey() {
		SetMap map = new SetMap();
		map.add("k", "a");
		assertTrue(map.addAll("k", Arrays.asList("b", "c")));
		// Adding an empty list creates no entry and answers false.
		assertFalse(map.addAll("empty", Collections.<String>emptyList()));
		assertFalse(map.containsKey("empty"));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), map.get("k"));
		assertTrue(map.get("missing").isEmpty());
		try {
			map.get("k").add("d");
			fail("get answered a modifiable collection");
		} catch (UnsupportedOperationException expected) {
		}
		// getRaw exposes the stored set itself, so adding through it changes the map.
		map.getRaw("k").add("d");
		assertTrue(map.remove("k", "d"));
		assertFalse(map.remove("k", "d"));
		assertFalse(map.remove("missing", "a"));
		map.remove("k", "a");
		map.remove("k", "b");
		map.remove("k", "c");
		// Removing the last value drops the key.
		assertFalse(map.containsKey("k"));
		map.add("x", "1");
		map.add("y", "2");
		assertEquals(new HashSet<String>(Arrays.asList("x", "y")), map.keySet());
		assertEquals(Collections.singleton("1"), map.remove("x"));
		map.clear();
		assertTrue(map.keySet().isEmpty());
	}
}
