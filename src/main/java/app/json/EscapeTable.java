package app.json;

public final class EscapeTable {
	
	/**
	 * The table itself is static, so every instance sees the same entries.
	 */
	public final static EscapeTable INSTANCE = new EscapeTable ();

	/**
	 * For each ASCII character: the letter of its short escape, -1 for the
	 * other control characters and DEL, -2 for the angle brackets, 0 for
	 * characters without an entry.
	 *
	 * ASCII Table for Reference:
	 * 0	0x0	00000	NUL (null)
	 * 1	0x1	00001	SOH (start of heading)
	 * 2	0x2	00002	STX (start of text)
	 * 3	0x3	00003	ETX (end of text)
	 * 4	0x4	00004	EOT (end of transmission)
	 * 5	0x5	00005	ENQ (enquiry)
	 * 6	0x6	00006	ACK (acknowledge)
	 * 7	0x7	00007	BEL (bell)
	 * 8	0x8	00010	BS (backspace)
	 * 9	0x9	00011	HT (horizontal tab)
	 * 10	0x0A	00012	LF (NL line feed, new line)
	 * 11	0x0B	00013	VT (vertical tab)
	 * 12	0x0C	00014	FF (NP form feed, new page)
	 * 13	0x0D	00015	CR (carriage return)
	 * 14	0x0E	00016	SO (shift out)
	 * 15	0x0F	00017	SI (shift in)
	 * 16	0x10	00020	DLE (data link escape)
	 * 17	0x11	00021	DC1 (device control 1)
	 * 18	0x12	00022	DC2 (device control 2)
	 * 19	0x13	00023	DC3 (device control 3)
	 * 20	0x14	00024	DC4 (device control 4)
	 * 21	0x15	00025	NAK (negative acknowledge)
	 * 22	0x16	00026	SYN (synchronous idle)
	 * 23	0x17	00027	ETB (end of trans. block)
	 * 24	0x18	00030	CAN (cancel)
	 * 25	0x19	00031	EM (end of medium)
	 * 26	0x1A	00032	SUB (substitute)
	 * 27	0x1B	00033	ESC (escape)
	 * 28	0x1C	00034	FS (file separator)
	 * 29	0x1D	00035	GS (group separator)
	 * 30	0x1E	00036	RS (record separator)
	 * 31	0x1F	00037	US (unit separator)
	 * 32	0x20	00040	SP (space)
	 * 33	0x21	00041	! (exclamation mark)
	 * 34	0x22	00042	&#034; (double quote)
	 * 35	0x23	00043	# (number)
	 * 36	0x24	00044	$ (dollar)
	 * 37	0x25	00045	% (procent)
	 * 38	0x26	00046	&#038; (ampersand)
	 * 39	0x27	00047	' (single quote)
	 * 40	0x28	00050	( (left/opening parenthesis)
	 * 41	0x29	00051	) (right/closing parenthesis)
	 * 42	0x2A	00052	* (asterisk)
	 * 43	0x2B	00053	+ (plus)
	 * 44	0x2C	00054	, (comma)
	 * 45	0x2D	00055	- (minus or dash)
	 * 46	0x2E	00056	. (dot)
	 * 47	0x2F	00057	/ (forward slash)
	 * 48	0x30	00060	0
	 * 49	0x31	00061	1
	 * 50	0x32	00062	2
	 * 51	0x33	00063	3
	 * 52	0x34	00064	4
	 * 53	0x35	00065	5
	 * 54	0x36	00066	6
	 * 55	0x37	00067	7
	 * 56	0x38	00070	8
	 * 57	0x39	00071	9
	 * 58	0x3A	00072	: (colon)
	 * 59	0x3B	00073	; (semi-colon)
	 * 60	0x3C	00074	&#060; or &lt; (less-than)
	 * 61	0x3D	00075	= (equal sign)
	 * 62	0x3E	00076	&#062; or &gt; (greater-than)
	 * 63	0x3F	00077	? (question mark)
	 * 64	0x40	00100	@ (AT symbol)
	 * 65	0x41	00101	A
	 * 66	0x42	00102	B
	 * 67	0x43	00103	C
	 * 68	0x44	00104	D
	 * 69	0x45	00105	E
	 * 70	0x46	00106	F
	 * 71	0x47	00107	G
	 * 72	0x48	00110	H
	 * 73	0x49	00111	I
	 * 74	0x4A	00112	J
	 * 75	0x4B	00113	K
	 * 76	0x4C	00114	L
	 * 77	0x4D	00115	M
	 * 78	0x4E	00116	N
	 * 79	0x4F	00117	O
	 * 80	0x50	00120	P
	 * 81	0x51	00121	Q
	 * 82	0x52	00122	R
	 * 83	0x53	00123	S
	 * 84	0x54	00124	T
	 * 85	0x55	00125	U
	 * 86	0x56	00126	V
	 * 87	0x57	00127	W
	 * 88	0x58	00130	X
	 * 89	0x59	00131	Y
	 * 90	0x5A	00132	Z
	 * 91	0x5B	00133	[ (left/opening bracket)
	 * 92	0x5C	00134	\ (back slash)
	 * 93	0x5D	00135	] (right/closing bracket)
	 * 94	0x5E	00136	^ (caret/circumflex)
	 * 95	0x5F	00137	_ (underscore)
	 * 96	0x60	00140	`
	 * 97	0x61	00141	a
	 * 98	0x62	00142	b
	 * 99	0x63	00143	c
	 * 100	0x64	00144	d
	 * 101	0x65	00145	e
	 * 102	0x66	00146	f
	 * 103	0x67	00147	g
	 * 104	0x68	00150	h
	 * 105	0x69	00151	i
	 * 106	0x6A	00152	j
	 * 107	0x6B	00153	k
	 * 108	0x6C	00154	l
	 * 109	0x6D	00155	m
	 * 110	0x6E	00156	n
	 * 111	0x6F	00157	o
	 * 112	0x70	00160	p
	 * 113	0x71	00161	q
	 * 114	0x72	00162	r
	 * 115	0x73	00163	s
	 * 116	0x74	00164	t
	 * 117	0x75	00165	u
	 * 118	0x76	00166	v
	 * 119	0x77	00167	w
	 * 120	0x78	00170	x
	 * 121	0x79	00171	y
	 * 122	0x7A	00172	z
	 * 123	0x7B	00173	{ (left/opening brace)
	 * 124	0x7C	00174	| (vertical bar)
	 * 125	0x7D	00175	} (right/closing brace)
	 * 126	0x7E	00176	~ (tilde)
	 * 127	0x7F	00177	DEL (delete)
	 */
	public final static int[] ESCAPE_TABLE = new int [128];
	static {
		// Every control character is marked -1 first. The short escapes below then overwrite five
		// of these entries, so this loop must run before them.
		for (int i = 0; i < 32; ++i)
			ESCAPE_TABLE [i] = -1;
		// Each entry holds the letter that follows the backslash; for example, backspace is
		// written as \b.
		ESCAPE_TABLE ['\b'] = 'b';
		ESCAPE_TABLE ['\t'] = 't';
		ESCAPE_TABLE ['\n'] = 'n';
		ESCAPE_TABLE ['\f'] = 'f';
		ESCAPE_TABLE ['\r'] = 'r';
		// Quote and backslash map to themselves, giving \" and \\.
		ESCAPE_TABLE ['\"'] = '\"';
		ESCAPE_TABLE ['\\'] = '\\';
		// Angle brackets get their own marker, -2, so they can be told apart from the control
		// characters.
		ESCAPE_TABLE ['<'] = -2;
		ESCAPE_TABLE ['>'] = -2;
		// DEL lies outside the 0 to 31 loop, so it is marked here on its own.
		ESCAPE_TABLE[127] = -1;
	}
}
