/*
 * Checks XipEncoder and XipDecoder on packets built from @SignalCode classes with @ByteField
 * fields. The decoder helper builds a decoder from a message-code-to-class table and an optional
 * key. Tests compare decoded fields, re-encoded bytes and exception messages. Together they fix
 * the rules for null values, lists, arrays and nested beans, for decoding into a subclass with
 * more fields, for one-byte booleans after a 28-byte prefix, and for a body that decodes only with
 * the encoder's key.
 */
package sdk.com.Joyreach.util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.weltedor.cap.account.bto.xip.LoginReq;
import edu.weltedor.cap.common.xip.AbstractXipSignal;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;
import edu.weltedor.common.serialization.protocol.meta.DefaultMsgCode2TypeMetainfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.junit.Test;

import sdk.com.Joyreach.util.MsgTypeMetainfoLoader;
import sdk.com.Joyreach.util.UuidGenerator;

/** XIP编解码：消息往返，以及编解码器的规则 */
public class XipCodecTest {
	/**
	 * The public no-arg constructor lets the decoder create list and array elements and the nested
	 * field; NoDefault below lacks one.
	 */
	public static class Item {
		@ByteField(index = 1)
		public int n;
		@ByteField(index = 0)
		public String name;

		public Item() {
		}

		Item(String name, int n) {
			this.name = name;
			this.n = n;
		}
	}

	/**
	 * Carries one field of each kind the codec handles; none and nullList are left null to test
	 * how null is written.
	 */
	@SignalCode(messageCode = 0x7001)
	public static class AllTypes extends AbstractXipSignal {
		@ByteField(index = 0)
		public short s;
		@ByteField(index = 1)
		public long l;
		@ByteField(index = 2)
		public Integer boxed;
		@ByteField(index = 3)
		public String none;
		@ByteField(index = 4)
		public byte[] data;
		@ByteField(index = 5)
		public UUID uuid;
		@ByteField(index = 6)
		public List<Item> items;
		@ByteField(index = 7)
		public List<String> names;
		@ByteField(index = 8)
		public List<Long> longs;
		@ByteField(index = 9)
		public Item[] itemArray;
		@ByteField(index = 10)
		public String[] strArray;
		@ByteField(index = 11)
		public Item nested;
		@ByteField(index = 12)
		public List<Integer> nullList;
	}

	@SignalCode(messageCode = 0x7002)
	public static class Small extends AbstractXipSignal {
		@ByteField(index = 0)
		public int a;
	}

	/**
	 * Decoding Small's packet as Bigger fills a first, so the superclass field comes ahead of b
	 * and c. Their initial values show what stays unset when the packet ends early.
	 */
	@SignalCode(messageCode = 0x7003)
	public static class Bigger extends Small {
		@ByteField(index = 0)
		public String b = "default";
		@ByteField(index = 1)
		public int c = 7;
	}

	@SignalCode(messageCode = 0x7004)
	public static class Flags extends AbstractXipSignal {
		@ByteField(index = 0)
		public boolean t;
		@ByteField(index = 1)
		public Boolean f;
		@ByteField(index = 2)
		public byte b;
	}

	/**
	 * Its only constructor takes an argument, so the decoder cannot instantiate it.
	 */
	public static class NoDefault {
		@ByteField(index = 0)
		public int n;

		public NoDefault(int n) {
			this.n = n;
		}
	}

	@SignalCode(messageCode = 0x7005)
	public static class Holder extends AbstractXipSignal {
		@ByteField(index = 0)
		public NoDefault item;
		@ByteField(index = 1)
		public int after;
	}

	/**
	 * codeTypes alternates message code and class, as in (0x7001, AllTypes.class). With no pairs,
	 * the decoder is used here only to read headers.
	 */
	private static XipDecoder decoder(String key, Object... codeTypes) {
		DefaultMsgCode2TypeMetainfo meta = new DefaultMsgCode2TypeMetainfo();
		for (int i = 0; i < codeTypes.length; i += 2) {
			meta.add((Integer) codeTypes[i], (Class<?>) codeTypes[i + 1]);
		}
		XipDecoder decoder = new XipDecoder();
		decoder.setTypeMetaInfo(meta);
		decoder.setEncryptKey(key);
		return decoder;
	}

	@Test
	public void loginRequestRoundTripsWithAccountKey() {
		// 如AccountService.login所建
		TerminalInfo terminal = new TerminalInfo();
		terminal.setHsman("robolectric");
		terminal.setOsVer("android_15");
		terminal.setScreenWidth((short) 480);
		terminal.setScreenHeight((short) 800);
		terminal.setImei("");
		terminal.setNetworkType(1);
		terminal.setChannelId("ch01");
		LoginReq req = new LoginReq();
		req.setUserName("玩家01");
		req.setTerminalInfo(terminal);
		// The password is sent as the two halves of a name-based UUID.
		UUID uuid = UuidGenerator.fromName("secret");
		req.setPasswdPart1(uuid.getMostSignificantBits());
		req.setPasswdPart2(uuid.getLeastSignificantBits());
		req.setOpenId(null);
		XipEncoder encoder = new XipEncoder();
		// Encoder and decoder are given the same key string.
		encoder.setEncryptKey("KEY_HERE");
		XipDecoder decoder = new XipDecoder();
		decoder.setTypeMetaInfo(MsgTypeMetainfoLoader.loadMetainfo(Collections.singleton("edu.weltedor.cap.account.bto.xip.*")));
		decoder.setEncryptKey("KEY_HERE");
		byte[] packet = encoder.encode(req);
		// The header's transaction UUID is the message identification.
		assertEquals(req.getIdentification(), decoder.decodeHeader(packet).getTransactionAsUUID());
		LoginReq back = (LoginReq) decoder.decode(packet);
		assertEquals(req.getIdentification(), back.getIdentification());
		assertEquals("玩家01", back.getUserName());
		assertEquals(uuid, new UUID(back.getPasswdPart1(), back.getPasswdPart2()));
		assertEquals(800, back.getTerminalInfo().getScreenHeight());
		assertNull(back.getOpenId());
		XipEncoder plain = new XipEncoder();
		// Both encoded without a key; equal bytes show every field, including the null openId,
		// survived the round trip.
		assertArrayEquals(plain.encode(req), plain.encode(back));
	}

	@Test
	public void everyFieldTypeRoundTrips() {
		AllTypes msg = new AllTypes();
		msg.s = -2;
		// A value near the lower bound catches sign errors in 64-bit handling.
		msg.l = Long.MIN_VALUE + 5;
		msg.boxed = 300;
		msg.data = new byte[] {1, 2, 3 };
		msg.uuid = UUID.randomUUID();
		msg.items = Arrays.asList(new Item("甲", 1), new Item("", -1));
		msg.names = Arrays.asList("a", null, "中文");
		msg.longs = Arrays.asList(1L, -1L);
		msg.itemArray = new Item[] {new Item("x", 9) };
		msg.strArray = new String[] {"p", "q" };
		msg.nested = new Item(null, 42);
		XipEncoder encoder = new XipEncoder();
		byte[] packet = encoder.encode(msg);

		XipDecoder decoder = decoder(null, 0x7001, AllTypes.class);
		// The header length counts the whole packet, header included.
		assertEquals(packet.length, decoder.decodeHeader(packet).getLength());
		assertEquals(0x7001, decoder.decodeHeader(packet).getMessageCode());
		AllTypes back = (AllTypes) decoder.decode(packet);
		assertEquals(msg.getIdentification(), back.getIdentification());
		assertEquals("中文", back.names.get(2));
		assertNull(back.names.get(1));
		assertNull(back.none);
		assertEquals("甲", back.items.get(0).name);
		assertEquals(42, back.nested.n);
		// null list: count 0, decoded as an empty list
		assertTrue(back.nullList.isEmpty());
		// With nullList back to null, re-encoding must reproduce the packet byte for byte, so no
		// other field changed on the way.
		back.nullList = null;
		assertArrayEquals(packet, encoder.encode(back));
	}

	@Test
	public void earlyStopLeavesLaterFieldsAtDefaultsAndShortFieldThrows() {
		Small small = new Small();
		small.a = 5;
		XipDecoder decoder = decoder(null, 0x7002, Bigger.class);
		// The decoder picks the class by message code, so 0x7002 bytes are decoded as Bigger. a
		// gets 5, then the packet ends and b and c keep their initial values.
		Bigger bigger = (Bigger) decoder.decode(new XipEncoder().encode(small));
		assertEquals(5, bigger.a);
		assertEquals("default", bigger.b);
		assertEquals(7, bigger.c);

		Bigger full = new Bigger();
		full.b = "xy";
		full.c = 9;
		byte[] packet = new XipEncoder().encode(full);
		decoder = decoder(null, 0x7003, Bigger.class);
		assertEquals(9, ((Bigger) decoder.decode(packet)).c);
		try {
			// Cutting two bytes leaves only 2 of the 4 bytes int c needs, so decoding throws
			// instead of keeping the default.
			decoder.decode(ArrayUtils.subarray(packet, 0, packet.length - 2));
			fail();
		} catch (RuntimeException e) {
			// The message names the field that was short.
			assertTrue(e.getMessage(), e.getMessage().contains("Bigger.c"));
		}
	}

	@Test
	public void beanWithoutNoArgConstructorFailsToDecode() {
		Holder holder = new Holder();
		holder.item = new NoDefault(3);
		holder.after = 4;
		byte[] packet = new XipEncoder().encode(holder);
		try {
			// Decoding fails because NoDefault has no no-arg constructor, and the message names
			// that class.
			decoder(null, 0x7005, Holder.class).decode(packet);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NoDefault"));
		}
	}

	@Test
	public void booleansAndBytesWriteOneByte() {
		Flags flags = new Flags();
		flags.t = true;
		flags.f = false;
		flags.b = (byte) 0x81;
		byte[] packet = new XipEncoder().encode(flags);
		// Each field takes one byte after the 28-byte prefix: true is 1, false is 0, and the byte
		// is copied unchanged.
		assertArrayEquals(new byte[] {1, 0, (byte) 0x81 }, ArrayUtils.subarray(packet, 28, packet.length));
		// The decoder reads the non-zero value 5 as true.
		packet[28] = 5;
		Flags back = (Flags) decoder(null, 0x7004, Flags.class).decode(packet);
		assertTrue(back.t);
		assertEquals(Boolean.FALSE, back.f);
		assertEquals((byte) 0x81, back.b);
	}

	@Test
	public void encryptedBodyDecodesOnlyWithTheKey() {
		Bigger msg = new Bigger();
		msg.b = "secret";
		XipEncoder encoder = new XipEncoder();
		encoder.setEncryptKey("KEY_HERE");
		byte[] packet = encoder.encode(msg);
		// The encrypted flag can be read from the header without any key.
		assertTrue(decoder(null).decodeHeader(packet).isEncrypted());
		// Both a missing key and a wrong key must throw.
		for (String key : new String[] {null, "OTHER_KEY" }) {
			try {
				decoder(key, 0x7003, Bigger.class).decode(packet);
				fail("decoded with key " + key);
			} catch (RuntimeException expected) {
			}
		}
		assertEquals("secret", ((Bigger) decoder("KEY_HERE", 0x7003, Bigger.class).decode(packet)).b);
	}
}
