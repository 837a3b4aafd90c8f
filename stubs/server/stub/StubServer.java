// 替代品：本应用服务器（代码中为 http://203.0.113.10:8076）的小型替代，JDK HttpServer 实现，状态保存在内存，表与文章来自 stubs/server/data。
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 ../shared/SERVER.md 应答应用的每个调用：POST 表单（UTF-8），返回 {"result","message","data"}。
 * 上传的文件与启动图以 GET HOST/路径 取回。
 */
public class StubServer implements HttpHandler {

	// 监测记录的字段（Material/Save 与 UoloadMaterial 的 values）
	private static final String[] RECORD_FIELDS = { "name", "phone", "birth_time_long", "ga", "feeding_patterns",
			"accept_phototherapy", "bring_forward_discharged", "scalp_hematoma", "weight_excessive_decline", "sex",
			"percutaneous_bilirubin", "tcb", "remark" };

	public final Map<String, JSONObject> doctors = new LinkedHashMap<String, JSONObject>();// 手机号 -> 医生
	public final Map<String, String> codes = new HashMap<String, String>();// 手机号/类型 -> 验证码
	public final List<JSONObject> records = new ArrayList<JSONObject>();// 监测记录
	public final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();// 手机号 -> 好友手机号
	public final Map<String, String> tokens = new HashMap<String, String>();// 手机号 -> 聊天 token
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();// 路径 -> 文件
	public final List<String> calls = new ArrayList<String>();// 收到的请求路径
	private final List<JSONObject> tcb, dangers, articles;
	private final List<String> startImgs = new ArrayList<String>();
	private final Random random = new Random();
	private HttpServer server;

	public StubServer(File dataDir) throws IOException {
		tcb = table(new File(dataDir, "tcb.csv"));
		dangers = table(new File(dataDir, "dangers.csv"));
		articles = table(new File(dataDir, "articles.csv"));
		File[] imgs = dataDir.listFiles();
		Arrays.sort(imgs);
		for (File f : imgs) {
			if (f.getName().startsWith("start") && f.getName().endsWith(".png")) {
				String path = "Upload/Start/" + f.getName();
				files.put(path, Files.readAllBytes(f.toPath()));
				startImgs.add(path);
			}
		}
	}

	/** 用法：StubServer [端口]，默认取系统属性 medical.host 的端口，否则 8076 **/
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: URI.create(System.getProperty("medical.host", "http://127.0.0.1:8076")).getPort();
		new StubServer(new File(System.getProperty("stub.data", "stubs/server/data"))).start(port);
		System.out.println("替代服务器已启动：http://127.0.0.1:" + port);
	}

	public StubServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		calls.add(path);
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] file = files.get(path.substring(1));
				send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> upload = new HashMap<String, byte[]>();
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9), p, upload);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			JSONObject reply = answer(path, p, upload, "http://" + ex.getRequestHeaders().getFirst("Host"));
			send(ex, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8),
					"application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private JSONObject answer(String path, Map<String, String> p, Map<String, byte[]> upload, String host)
			throws JSONException {
		String phone = val(p, "phone");
		JSONObject doctor;
		switch (path) {
		case "/Api/Sms/SendSMS": {
			String type = val(p, "type");
			if (phone.isEmpty() || !("reg".equals(type) || "find".equals(type))) {
				return reply(false, "参数错误", null);
			}
			if ("reg".equals(type) && doctors.containsKey(phone)) {
				return reply(false, "该手机号已注册", null);
			}
			if ("find".equals(type) && !doctors.containsKey(phone)) {
				return reply(false, "该手机号未注册", null);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone + "/" + type, code);
			// 这里发不了短信，把验证码打印出来
			System.out.println("[短信] " + phone + " " + type + " 验证码：" + code);
			return reply(true, "验证码已发送", null);
		}
		case "/Api/Doctor/Register":
			if (!checkCode(phone, "reg", val(p, "code"))) {
				return reply(false, "验证码错误", null);
			}
			if (doctors.containsKey(phone)) {
				return reply(false, "该手机号已注册", null);
			}
			doctor = new JSONObject().put("id", UUID.randomUUID().toString().replace("-", ""))
					.put("username", phone).put("password", val(p, "passwrod")).put("nickname", val(p, "name"))
					.put("hospital", val(p, "hospital")).put("departments", val(p, "dep")).put("headerimg", "")
					.put("token", token(phone));
			doctors.put(phone, doctor);
			return reply(true, "注册成功", null);
		case "/Api/Doctor/FindPassword":
			if (!checkCode(phone, "find", val(p, "code"))) {
				return reply(false, "验证码错误", null);
			}
			doctor = doctors.get(phone);
			if (doctor == null) {
				return reply(false, "该手机号未注册", null);
			}
			doctor.put("password", val(p, "password"));
			return reply(true, "密码修改成功", null);
		case "/Api/Doctor/Login":
			doctor = doctors.get(phone);
			if (doctor == null || !doctor.getString("password").equals(val(p, "passWord"))) {
				return reply(false, "手机号或密码错误", null);
			}
			return reply(true, "登录成功", pick(doctor, "id", "nickname", "headerimg", "username", "token"));
		case "/Api/Doctor/GetDoctor":
			doctor = doctorById(val(p, "uid"));
			if (doctor == null) {
				return reply(false, "用户不存在", null);
			}
			return reply(true, "", pick(doctor, "username", "nickname", "headerimg", "hospital", "departments", "token"));
		case "/Api/Doctor/UpadateDoctor":
			doctor = doctorById(val(p, "uid"));
			if (doctor == null) {
				return reply(false, "用户不存在", null);
			}
			// 只改不为空的项
			for (String key : new String[] { "hospital", "departments" }) {
				if (!val(p, key).isEmpty()) {
					doctor.put(key, val(p, key));
				}
			}
			return reply(true, "修改成功", null);
		case "/Api/TcbBasic/GetTcbBasics":
			return reply(true, "", new JSONArray(tcb));
		case "/Api/TcbBasic/GetTcbDangers":
			return reply(true, "", new JSONArray(dangers));
		case "/Api/AppStart/GetStartImgs": {
			JSONArray imgs = new JSONArray();
			for (String img : startImgs) {
				imgs.put(new JSONObject().put("img", host + "/" + img));
			}
			return reply(true, "", imgs);
		}
		case "/Api/Material/Save":
			saveRecord(p, val(p, "doctor_id"));
			return reply(true, "保存成功", null);
		case "/Api/Material/UoloadMaterial": {
			JSONArray values = new JSONArray(val(p, "values"));
			for (int i = 0; i < values.length(); i++) {
				JSONObject v = values.getJSONObject(i);
				Map<String, String> fields = new HashMap<String, String>();
				for (Iterator<String> keys = v.keys(); keys.hasNext();) {
					String key = keys.next();
					fields.put(key, v.optString(key));
				}
				saveRecord(fields, val(p, "doctorid"));
			}
			return reply(true, "保存成功", null);
		}
		case "/Api/Material/GetDoctorMaterials":
			return reply(true, "", recordsWhere("doctor_id", val(p, "uid")));
		case "/Api/Material/GetUserMaterials":
			return reply(true, "", recordsWhere("phone", phone));
		case "/Api/RongCloud/GetToken":
			if (phone.isEmpty()) {
				return reply(false, "手机号不能为空", null);
			}
			return reply(true, "", token(phone));
		case "/Api/KeFuFriend/SaveFriend": {
			String user = val(p, "user_phone"), friend = val(p, "friend_phone");
			if (user.isEmpty() || friend.isEmpty()) {
				return reply(false, "手机号不能为空", null);
			}
			friendsOf(user).add(friend);
			friendsOf(friend).add(user);
			return reply(true, "添加成功", null);
		}
		case "/Api/KeFuFriend/GetFriend": {
			JSONArray datas = new JSONArray();
			for (String friend : friendsOf(val(p, "user_phone"))) {
				datas.put(new JSONObject().put("friend_phone", friend).put("friend_name", nameOf(friend))
						.put("friend_img", doctors.containsKey(friend) ? doctors.get(friend).getString("headerimg") : ""));
			}
			return new JSONObject().put("result", true).put("message", "").put("datas", datas);
		}
		case "/Api/Upload/UploadFile": {
			if (upload.isEmpty()) {
				return reply(false, "没有文件", null);
			}
			Map.Entry<String, byte[]> file = upload.entrySet().iterator().next();
			String stored = "Upload/" + val(p, "uid") + "/" + System.currentTimeMillis() + "_" + file.getKey();
			files.put(stored, file.getValue());
			return reply(true, "上传成功", stored);
		}
		case "/Account/SaveAccountAvatar":
			doctor = doctorById(val(p, "uid"));
			if (doctor == null) {
				return reply(false, "用户不存在", null);
			}
			doctor.put("headerimg", val(p, "avatar"));
			return reply(true, "头像保存成功", null);
		case "/Api/Article/GetArticle": {
			JSONArray list = new JSONArray();
			for (JSONObject article : articles) {
				if (article.getString("categoryId").equals(val(p, "categoryId"))) {
					list.put(article);
				}
			}
			return reply(true, "", list);
		}
		default:
			return null;
		}
	}

	private static JSONObject reply(boolean result, String message, Object data) throws JSONException {
		return new JSONObject().put("result", result).put("message", message).put("data",
				data == null ? "" : data);
	}

	private static String val(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		return new JSONObject(from, keys);
	}

	private boolean checkCode(String phone, String type, String code) {
		String made = codes.get(phone + "/" + type);
		if (made == null || !made.equals(code)) {
			return false;
		}
		codes.remove(phone + "/" + type);
		return true;
	}

	private String token(String phone) {
		if (!tokens.containsKey(phone)) {
			tokens.put(phone, UUID.randomUUID().toString());
		}
		return tokens.get(phone);
	}

	private JSONObject doctorById(String id) throws JSONException {
		for (JSONObject doctor : doctors.values()) {
			if (doctor.getString("id").equals(id)) {
				return doctor;
			}
		}
		return null;
	}

	private Set<String> friendsOf(String phone) {
		if (!friends.containsKey(phone)) {
			friends.put(phone, new LinkedHashSet<String>());
		}
		return friends.get(phone);
	}

	// 好友名称：医生的昵称，或宝宝记录中的姓名，或手机号
	private String nameOf(String phone) throws JSONException {
		if (doctors.containsKey(phone)) {
			return doctors.get(phone).getString("nickname");
		}
		for (int i = records.size() - 1; i >= 0; i--) {
			if (records.get(i).getString("phone").equals(phone)) {
				return records.get(i).getString("name");
			}
		}
		return phone;
	}

	// 同一医生同一时间的记录只保存一份
	private void saveRecord(Map<String, String> p, String doctorId) throws JSONException {
		JSONObject record = new JSONObject().put("row_time", val(p, "time")).put("doctor_id", doctorId);
		for (String key : RECORD_FIELDS) {
			record.put(key, val(p, key));
		}
		for (int i = 0; i < records.size(); i++) {
			JSONObject old = records.get(i);
			if (old.getString("row_time").equals(val(p, "time")) && old.getString("doctor_id").equals(doctorId)) {
				records.remove(i);
				break;
			}
		}
		records.add(record);
	}

	// 按字段筛选记录，并带上医生的手机号、昵称、头像
	private JSONArray recordsWhere(String key, String value) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject record : records) {
			if (record.getString(key).equals(value)) {
				JSONObject doctor = doctorById(record.getString("doctor_id"));
				list.put(new JSONObject(record.toString())
						.put("doctor_phone", doctor == null ? "" : doctor.getString("username"))
						.put("doctor_nickname", doctor == null ? "" : doctor.getString("nickname"))
						.put("doctor_headerimg", doctor == null ? "" : doctor.getString("headerimg")));
			}
		}
		return list;
	}

	// 数据文件：首行为字段名的 CSV（UTF-8）
	private static List<JSONObject> table(File file) throws IOException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		String[] names = lines.get(0).split(",");
		try {
			for (String line : lines.subList(1, lines.size())) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] cells = line.split(",", -1);
				JSONObject row = new JSONObject();
				for (int i = 0; i < names.length; i++) {
					row.put(names[i], cells[i]);
				}
				rows.add(row);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return rows;
	}

	private static void form(String body, Map<String, String> p) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	// multipart/form-data：文本项放入 p，文件按文件名放入 upload
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> upload) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			Matcher m = disposition.matcher(part.substring(0, split));
			if (!m.find()) {
				continue;
			}
			String content = part.substring(split + 4, part.length() - 2);// 去掉结尾的 \r\n
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (m.group(3) != null) {
				upload.put(new String(m.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), bytes);
			} else {
				p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
