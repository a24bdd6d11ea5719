// Stand-in for the app's web service: writes the JSON arrays that go into <returninfo>.
package stub.service;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Arrays of flat objects whose values are strings, or nested arrays of the same kind. */
final class Json {

	private Json() {
	}

	static String array(List<? extends Map<String, ?>> rows) {
		StringBuilder sb = new StringBuilder();
		writeArray(sb, rows);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void writeArray(StringBuilder sb, List<? extends Map<String, ?>> rows) {
		sb.append('[');
		for (int i = 0; i < rows.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, ?> e : rows.get(i).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				writeString(sb, e.getKey());
				sb.append(':');
				Object v = e.getValue();
				if (v instanceof List)
					writeArray(sb, (List<? extends Map<String, ?>>) v);
				else
					writeString(sb, v == null ? "" : v.toString());
			}
			sb.append('}');
		}
		sb.append(']');
	}

	// & < > are written as unicode escapes: the client un-escapes only &lt; and &gt; before parsing the XML
	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '&' || c == '<' || c == '>')
					sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
