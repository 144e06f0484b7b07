package connection;

import app.alert3.Alert;
import app.alert3.LogLevel;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.Date;
import java.util.List;

/**
 * Every member returns a String and none has a default body, so each implementing class must
 * supply all of them. Adding a member here breaks every implementation.
 */
public interface StringResources {
	String A();

	String A0();

	String A1();

	String A2();

	String A3();

	String A4();

	String A5();

	String A6(String text);

	String A7();

	String A8(String text);

	String B();

	String B0();

	String B1(boolean flag, int value, String text);

	String B2();

	String B3(final String repoUrl, final String changes);

	String B4();

	String B5();

	String B6();

	String B7();

	String B8(int first, int second);

	String C();

	String C0(String text, int value);

	String C1();

	String C2();

	String C3();

	String C4();

	String C5();

	String C6();

	String C7();

	String C8();

	String D();

	String D0(String first, String second);

	String D1(final String repoUrl);

	String D2();

	String D3();

	String D4();

	String D5();

	String D6();

	String D7(String text);

	String D8();

	String E();

	String E0();

	String E1(String text);

	String E2(String text, int first, int second);

	String E3();

	String E4();

	String E5();

	String E6();

	String E7(String min);

	String E8(String text);

	String F();

	String F0(String pwd);

	String F1();

	String F2();

	String F3();

	/**
	 * The list is a raw type, and the annotation only silences that warning. Its element type is
	 * not checked at compile time.
	 */
	String F4(@SuppressWarnings("rawtypes") final List scripts);

	String F5();

	String F6();

	String F7(int value);

	String F8(String text);

	String G();

	String G0(String text);

	String G1();

	String G2();

	String G3();

	String G4();

	String G5();

	String G6();

	String G7();

	String G8();

	String H();

	String H0();

	String H1();

	String H2();

	String H3();

	String H4();

	String H5();

	String H6();

	String H7(int value);

	String H8();

	String I();

	String I0();

	String I1();

	String I2();

	String I3();

	String I4();

	String I5();

	String I6();

	String I7();

	String I8();

	String J();

	String J0();

	String J1();

	String J2();

	String J3();

	String J4();

	String J5();

	String J6(int value);

	String J7();

	String J8();

	String K();

	String K0();

	String K1();

	String K2();

	String K3();

	String K4(AlarmAction action, final String gitHubRepo, final boolean besideSelf);

	String K5();

	String K6(Date date);

	String K7();

	String K8();

	String L(String text);

	String L0(String text);

	String L1();

	String L2();

	String L3();

	String L4();

	String L5();

	String L6(String text);

	String L7();

	String L8();

	String M();

	String M0();

	String M1();

	String M2();

	String M3();

	String M4();

	String M5();

	String M6();

	String M7();

	String M8();

	String N();

	String N0();

	String N1();

	String N2();

	String N3();

	String N4();

	String N5(int androidVersion);

	String N6();

	String N7();

	String N8();

	String O(String text);

	String O0(String text);

	String O1();

	String O2();

	String O3(String update);

	String O4();

	String O5(int value);

	String O6(String text);

	String O7();

	String O8();

	String P();

	String P0();

	String P1(Subject subject);

	String P2();

	String P3();

	String P4();

	String P5();

	String P6();

	String P7();

	String P8();

	String Q();

	String Q0();

	String Q1();

	String Q2();

	String Q3(long value);

	String Q4(final String exceptionMessage);

	String Q5();

	String Q6();

	String Q7();

	String Q8();

	String R();

	String R0(String text);

	String R1();

	String R2();

	String R3();

	String R4();

	String R5(int exitCode, final String version);

	String R6();

	String R7();

	String R8();

	String S(String filePath);

	String S0(int value);

	String S1();

	String S2();

	String S3();

	String S4();

	String S5();

	String S6();

	String S7();

	String S8();

	String T();

	String T0();

	String T1();

	String T2();

	String T3(int sequence);

	String T4();

	String T5();

	String T6();

	String T7();

	String T8();

	String U(final TriggerableAlert trigger, String upProxy);

	String U0();

	String U1();

	String U2(final String value);

	String U3();

	String U4();

	String U5();

	String U6();

	String U7();

	String U8();

	String V();

	String V0(long value);

	String V1();

	String V2();

	String V3();

	String V4();

	String V5();

	String V6();

	String V7();

	String V8();

	String W();

	String W0();

	String W1(String pbxType, String value);

	String W2();

	String W3(String text);

	String W4();

	String W5();

	String W6();

	String W7();

	String W8(String text, LogLevel level);

	String X();

	String X0(String text);

	String X1(Alert.Type type);

	String X2();

	String X3();

	String X4();

	String X5();

	String X6();

	String X7();

	String X8();

	String Y();

	String Y0();

	String Y1();

	String Y2(int weatherScale);

	String Y3();

	String Y4();

	String Y5();

	String Y6(String text);

	String Y7();

	String Y8();

	String Z();

	String Z0(String text);

	String Z1(String text);

	String Z2();

	String Z3();

	String Z4();

	String Z5();

	String Z6();

	String Z7();

	String Z8();

	String a0();

	String a1();

	String a2();

	String a3();

	String a4();

	String a5(int value);

	String a6();

	String a7();

	String a8();

	String a9();

	String b();

	String b0();

	String b1();

	String b2();

	String b3(int value);

	String b4();

	String b5();

	String b6();

	String b7(Date date);

	String b8(int value);

	String b9();

	String c();

	String c0();

	String c1();

	String c2();

	String c3();

	String c4();

	String c5();

	String c6();

	String c7(String text);

	String c8(String text, int first, int second);

	String c9();

	String d();

	String d0();

	String d1(int value);

	String d2();

	String d3(String alarmNumber);

	String d4(String text);

	String d5();

	String d6(Date date);

	String d7();

	String d8(String text);

	String d9();

	String e();

	String e0();

	String e1();

	String e2();

	String e3();

	String e4(String text);

	String e5();

	String e6();

	String e7();

	String e8(String name);

	String e9();

	String f();

	String f0();

	String f1();

	String f2();

	String f3();

	String f4();

	String f5();

	String f6();

	String f7();

	String f8(final String url, final LogLevel level);

	String f9(int value);

	String g();

	String g0(String text, int first, int second);

	String g1();

	String g2();

	String g3();

	String g4();

	String g5();

	String g6();

	String g7();

	String g8(LogLevel level);

	String g9();

	String getThumbprint();

	String h(int key);

	String h0();

	String h1();

	String h2();

	String h3();

	String h4();

	String h5();

	String h6(String jsonError);

	String h7();

	String h8();

	String h9();

	String i();

	String i0();

	String i1();

	String i2();

	String i3(int agentId);

	String i4();

	String i5();

	String i6();

	String i7();

	String i8();

	String i9(String text);

	String j();

	String j0();

	String j1();

	String j2(String max);

	String j3(String min);

	String j4();

	String j5();

	String j6();

	String j7(double weatherScale);

	String j8();

	String j9();

	String k();

	String k0(String text);

	String k1();

	String k2();

	String k3();

	String k4();

	String k5();

	String k6();

	String k7();

	String k8(String text);

	String k9();

	String l();

	String l0();

	String l1(String text);

	String l2(int schedule);

	String l3();

	String l4(int exitCode);

	String l5();

	String l6();

	String l7(int value);

	String l8(int value);

	String l9();

	String m();

	String m0();

	String m1();

	String m2();

	String m3();

	String m4();

	String m5(String text);

	String m6();

	String m7();

	String m8();

	String m9();

	String n();

	String n0();

	String n1(Date date);

	String n2();

	String n3();

	String n4(String first, String second);

	String n5(Date date);

	String n6();

	String n7(int first, int second);

	String n8();

	String o(int autoRenewRelativeDays);

	String o0();

	String o1();

	String o2();

	String o3();

	String o4();

	String o5();

	String o6();

	String o7();

	String o8();

	String p();

	String p0();

	String p1();

	String p2();

	String p3();

	String p4();

	String p5();

	String p6(Date date);

	String p7(String text);

	String p8();

	String q();

	String q0(int first, int second);

	String q1();

	String q2();

	String q3();

	String q4();

	String q5(long value);

	String q6();

	String q7();

	String q8();

	String r();

	String r0(int maxAlarmHistories);

	String r1();

	String r2(long value);

	String r3();

	String r4();

	String r5();

	String r6(String text);

	String r7();

	String r8();

	String s();

	String s0(int first, int second);

	String s1(int value);

	String s2();

	String s3();

	String s4();

	String s5(String text);

	String s6();

	String s7(int value);

	String s8();

	String t();

	String t0(String text);

	String t1();

	String t2();

	String t3();

	String t4();

	String t5();

	String t6(long value);

	String t7();

	String t8();

	String u();

	String u0(String text);

	String u1();

	String u2();

	String u3();

	String u4();

	String u5();

	String u6(String text);

	String u7();

	String u8();

	String v();

	String v0(String text);

	String v1();

	String v2();

	String v3();

	String v4();

	String v5();

	String v6();

	String v7();

	String v8();

	String w();

	String w0();

	String w1();

	String w2();

	String w3();

	String w4();

	String w5(int value);

	String w6();

	String w7();

	String w8();

	String x();

	String x0();

	String x1();

	String x2(String text);

	String x3();

	String x4();

	String x5();

	String x6();

	String x7();

	String x8();

	String y();

	String y0();

	String y1();

	String y2(final String exceptionMessage);

	String y3();

	String y4();

	String y5();

	String y6();

	String y7();

	String y8(int value);

	String z();

	String z0();

	String z1();

	String z2();

	String z3();

	String z4(String text);

	String z5();

	String z6();

	String z7();

	String z8();
}
