/*
 * Stand-in for the Fleetride driver app's web service, for local runs and tests only.
 *
 * The in-memory state (drivers, sessions, jobs, notifications, account entries, vehicle types,
 * nominated drivers, profile photos), loaded from seed.json, and the rules
 * that derive the values the app reads (list rows, job detail, button flags, counts) from it.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Holds drivers, jobs, notifications, account entries, vehicle types and nominees in memory,
 * filled by load from a JSON seed in which job and entry dates are day offsets from today. Query
 * methods derive what a driver sees: list and pending filter jobs by owner, offer and state and
 * sort them by date and time, while row and detail build maps whose button flags come from
 * startTrip, tojButton, pagingButton and signageShown. notify appends notes numbered from 1 in
 * order, settleOffers marks a job's offer notes read, and message turns a note into text.
 * userImage draws a generated avatar only for seeded photo names.
 */
final class Store {
	static final DateTimeFormatter SHOW_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
	static final DateTimeFormatter SHOW_STAMP = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm", Locale.ENGLISH);
	static final DateTimeFormatter SEND_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Profile keys: DriverProfileBean's field names without the m prefix (mDrvID is DrvID, mVehName is derived). */
	static final String[] PROFILE_KEYS = {"FirstName", "LastName", "Cont1Mobile", "Cont2Mobile", "ProfilePic",
			"VehNo", "VehColor", "vehTypeID", "DrvCarPlate"};
	/** job_detail keys the seed gives as they are. */
	static final String[] JOB_TEXT = {"JobFlight", "JobRem", "CustId", "CustSaluatName", "CustName", "CustCont1Mobile",
			"CustCont2Mobile", "JobPickUpDest", "JobDest", "JobPostal", "JobMeetUpLoc", "vehType", "airport_name", "airport_code"};
	/** Notification types whose row opens the job to accept or reject it. */
	static final Set<String> OFFER_TYPES = Set.of("assignJob", "amendJob", "cronResponseReminder", "paging", "driverPaging", "toj");
	static final Set<String> CANCEL_TYPES = Set.of("cancelJob", "systemCancel", "systemCancelNominated");

	static final class Driver {
		String id, user, password, type, company, email;
		int chatCount;
		final Map<String, String> profile = new LinkedHashMap<>();

		String name() {
			return (profile.get("FirstName") + " " + profile.get("LastName")).trim();
		}
	}

	static final class Job {
		String no, company, service, time;
		LocalDate date;
		final Map<String, String> text = new LinkedHashMap<>();
		final List<String> extraStops = new ArrayList<>();
		/** open (only offered), accepted, started, completed or cancelled. */
		String state;
		/** The job's driver; nominated: the nominated driver a Leasing driver gave it to. */
		String driver, nominated, cancelType, via = "assignJob";
		boolean signage, signageFlagged, paging, toj, pagedOut, tojRequested, noted;
		/** The pending offer: its notification type and the drivers it is offered to. */
		String offerType;
		final Set<String> offeredTo = new LinkedHashSet<>();
		LocalDateTime startedAt;
		final List<byte[]> images = new ArrayList<>();
		final List<String> rejections = new ArrayList<>();

		LocalDateTime when() {
			return date.atTime(LocalTime.parse(time));
		}

		boolean is(String... states) {
			return List.of(states).contains(state);
		}
	}

	static final class Note {
		int id;
		String driver, type, job, from;
		LocalDateTime created = LocalDateTime.now().withNano(0);
		boolean noted, read;
	}

	record Entry(String driver, LocalDate date, BigDecimal amount, String type, String description, String remark) {
	}

	final Map<String, Driver> drivers = new LinkedHashMap<>();
	final Map<String, Job> jobs = new LinkedHashMap<>();
	final List<Note> notes = new ArrayList<>();
	final List<Entry> entries = new ArrayList<>();
	final List<Map<String, Object>> vehicleTypes = new ArrayList<>();
	final Map<String, List<Map<String, Object>>> nominees = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	/** The seeded photo names (lower case) and their drivers. */
	final Map<String, String> seededPics = new HashMap<>();
	String latestVersion, latestUrl;
	private final SecureRandom random = new SecureRandom();

	// ------------------------------------------------------------------ seed

	@SuppressWarnings("unchecked")
	static Store load(Path seed) throws IOException {
		Map<String, Object> root = (Map<String, Object>) StubServer.Json.parse(Files.readString(seed, StandardCharsets.UTF_8));
		Store s = new Store();
		LocalDate today = LocalDate.now();
		s.latestVersion = System.getProperty("latest.version", str(root, "latestVersion", "1.0"));
		s.latestUrl = System.getProperty("latest.url", str(root, "latestUrl", ""));
		list(root, "vehicleTypes").forEach(t -> s.vehicleTypes.add(t));
		list(root, "companies").forEach(c -> s.nominees.put(str(c, "name", ""), list(c, "nominated")));
		for (Map<String, Object> m : list(root, "drivers")) {
			Driver d = new Driver();
			d.id = str(m, "DrvID", "");
			d.user = str(m, "user", "");
			d.password = str(m, "password", "");
			d.type = str(m, "DrvType", "Individual");
			d.company = str(m, "company", "");
			d.email = str(m, "email", "");
			d.chatCount = Integer.parseInt(str(m, "chatCount", "0"));
			for (String k : PROFILE_KEYS) {
				d.profile.put(k, str(m, k, ""));
			}
			s.drivers.put(d.id, d);
			s.seededPics.put(d.profile.get("ProfilePic").toLowerCase(Locale.ROOT), d.id);
		}
		for (Map<String, Object> m : list(root, "jobs")) {
			Job j = new Job();
			j.no = str(m, "JobNo", "");
			j.company = str(m, "company", "");
			j.date = today.plusDays(Integer.parseInt(str(m, "day", "0")));
			j.time = str(m, "JobTime", "09:00");
			j.service = str(m, "SrvcName", "TRANSFER");
			for (String k : JOB_TEXT) {
				j.text.put(k, str(m, k, ""));
			}
			((List<Object>) m.getOrDefault("extraStops", List.of())).forEach(x -> j.extraStops.add(x.toString()));
			((List<Object>) m.getOrDefault("offeredTo", List.of())).forEach(x -> j.offeredTo.add(x.toString()));
			j.state = str(m, "state", "open");
			j.driver = str(m, "driver", null);
			j.nominated = str(m, "nominated", null);
			j.cancelType = str(m, "cancelType", null);
			j.offerType = str(m, "offerType", null);
			j.signage = m.get("signage") == Boolean.TRUE;
			j.signageFlagged = m.get("signageFlagged") == Boolean.TRUE;
			j.paging = m.get("paging") == Boolean.TRUE;
			j.toj = m.get("toj") == Boolean.TRUE;
			j.pagedOut = m.get("pagedOut") == Boolean.TRUE;
			j.tojRequested = m.get("tojRequested") == Boolean.TRUE;
			j.noted = m.get("noted") == Boolean.TRUE;
			j.startedAt = j.is("started", "completed") ? j.when() : null;
			s.jobs.put(j.no, j);
		}
		for (Map<String, Object> m : list(root, "notifications")) {
			Note n = s.notify(str(m, "driver", ""), str(m, "type", ""), str(m, "job", ""), str(m, "from", null));
			n.created = n.created.minusMinutes(Integer.parseInt(str(m, "minutesAgo", "0")));
			n.noted = m.get("noted") == Boolean.TRUE;
		}
		for (Map<String, Object> m : list(root, "accounts")) {
			s.entries.add(new Entry(str(m, "driver", ""), today.plusDays(Integer.parseInt(str(m, "day", "0"))),
					new BigDecimal(str(m, "Amount", "0")), str(m, "TypeName", ""), str(m, "Description", ""), str(m, "Remark", "")));
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		return (List<Map<String, Object>>) m.getOrDefault(key, List.of());
	}

	private static String str(Map<String, Object> m, String key, String fallback) {
		Object o = m.get(key);
		return o == null ? fallback : o instanceof BigDecimal d ? d.toPlainString() : o.toString();
	}

	// ------------------------------------------------------------------ drivers and sessions

	Driver byUser(String user) {
		return drivers.values().stream().filter(d -> d.user.equalsIgnoreCase(user)).findFirst().orElse(null);
	}

	String newSession(Driver d) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String id = HexFormat.of().formatHex(b);
		sessions.put(id, d.id);
		return id;
	}

	List<Map<String, Object>> nomineesOf(Driver d) {
		return nominees.getOrDefault(d.company, List.of());
	}

	String nomineeName(String id) {
		return nominees.values().stream().flatMap(List::stream).filter(n -> n.get("DrvID").equals(id))
				.map(n -> n.get("DrvName").toString()).findFirst().orElse(null);
	}

	String vehicleName(String typeId) {
		return vehicleTypes.stream().filter(t -> t.get("VehTypeID").equals(typeId))
				.map(t -> t.get("VehName").toString()).findFirst().orElse(null);
	}

	// ------------------------------------------------------------------ jobs

	boolean mine(Job j, Driver d) {
		return d.id.equals(j.driver);
	}

	boolean offeredTo(Job j, Driver d) {
		return j.offeredTo.contains(d.id) && j.is("open", "accepted") && !mine(j, d);
	}

	/** A driver may read a job that is theirs (cancelled too), offered to them or named in their notifications. */
	boolean visible(Job j, Driver d) {
		return mine(j, d) || offeredTo(j, d) || notes.stream().anyMatch(n -> n.driver.equals(d.id) && n.job.equals(j.no));
	}

	/** The rows of a tab: filter today-tomorrow (scheduled or completed), assigned or cancelled; a date range replaces today-tomorrow. */
	List<Job> list(Driver d, String filter, String schedule, LocalDate from, LocalDate to) {
		boolean todayTomorrow = filter.equalsIgnoreCase("today-tomorrow");
		LocalDate lo = from == null && to == null && todayTomorrow ? LocalDate.now() : from;
		LocalDate hi = from == null && to == null && todayTomorrow ? LocalDate.now().plusDays(1) : to;
		return jobs.values().stream().filter(j -> switch (filter.toLowerCase(Locale.ROOT)) {
			case "today-tomorrow" -> mine(j, d) && (schedule.equalsIgnoreCase("completed") ? j.is("completed") : j.is("accepted", "started"));
			case "assigned" -> offeredTo(j, d);
			case "cancelled" -> mine(j, d) && j.is("cancelled") && !j.noted;
			default -> false;
		}).filter(j -> (lo == null || !j.date.isBefore(lo)) && (hi == null || !j.date.isAfter(hi)))
				.sorted(Comparator.comparing(Job::when)).collect(Collectors.toList());
	}

	/** Jobs still to be completed: started, or accepted for a day that has passed. */
	List<Job> pending(Driver d) {
		return jobs.values().stream().filter(j -> mine(j, d) && (j.is("started") || j.is("accepted") && j.date.isBefore(LocalDate.now())))
				.sorted(Comparator.comparing(Job::when)).collect(Collectors.toList());
	}

	/** "1" can start now; "2" held (paged out, being handed over); "0" not yet due (a later day: no Start, the detail offers TOJ), started, done or not the driver's. */
	String startTrip(Job j, Driver d) {
		if (!mine(j, d) || !j.is("accepted") || j.date.isAfter(LocalDate.now())) {
			return "0";
		}
		return j.pagedOut || j.tojRequested ? "2" : "1";
	}

	/** Passenger on board: 0 not started, 1 started, 2 completed. */
	int pob(Job j) {
		return j.is("started") ? 1 : j.is("completed") ? 2 : 0;
	}

	/** "0" (marked on the row) when a job not yet started is due within the hour or overdue. */
	String timeStatus(Job j) {
		return j.is("open", "accepted") && !j.when().isAfter(LocalDateTime.now().plusHours(1)) ? "0" : "1";
	}

	/** "1" TOJ, "2" hand-over requested (Req TOJ), "0" none. */
	String tojButton(Job j, Driver d) {
		return !mine(j, d) || !j.is("accepted") ? "0" : j.tojRequested ? "2" : j.toj && !j.pagedOut ? "1" : "0";
	}

	/** "1" may page out, "2" paged out, "0" none. */
	String pagingButton(Job j, Driver d) {
		return !mine(j, d) || !j.is("accepted") ? "0" : j.pagedOut ? "2" : j.paging && !j.tojRequested ? "1" : "0";
	}

	boolean signageShown(Job j, Driver d) {
		return mine(j, d) && j.signage && j.is("accepted", "started");
	}

	String srvcId(Job j) {
		return String.valueOf(List.of("ARRIVAL", "DEPARTURE", "TRANSFER", "HOURLY", "OTHERS").indexOf(j.service.toUpperCase(Locale.ROOT)) + 1);
	}

	Map<String, Object> row(Job j, Driver d) {
		Map<String, Object> r = new LinkedHashMap<>();
		String nominee = j.nominated == null ? null : nomineeName(j.nominated);
		r.put("JobNo", j.no);
		r.put("JobDate", j.date.format(SHOW_DATE));
		r.put("JobTime", j.time);
		r.put("SrvcName", j.service);
		r.put("SrvcID", srvcId(j));
		r.put("JobDest", j.text.get("JobDest"));
		r.put("company", j.company);
		r.put("jobTimeStatus", timeStatus(j));
		r.put("NominatedDriverName", nominee == null ? "" : nominee);
		r.put("flagMarkComplete", nominee == null ? "1" : "0"); // read by the app as isNominator: "0" shows the nominee
		r.put("JobCancelType", j.cancelType == null ? "" : j.cancelType);
		r.put("ShowTojButton", tojButton(j, d));
		r.put("jobtype", offeredTo(j, d) && j.offerType != null ? j.offerType : j.via);
		r.put("jobStarttrip", startTrip(j, d));
		r.put("JobPOB", String.valueOf(pob(j)));
		r.put("ShowPagingButton", pagingButton(j, d));
		r.put("showSignageButton", signageShown(j, d) ? "1" : "0");
		r.put("enableSignageButton", signageShown(j, d) && !j.signageFlagged ? "1" : "0");
		r.put("AirportCode", j.text.get("airport_code"));
		return r;
	}

	Map<String, Object> detail(Job j, Driver d) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("JobNo", j.no);
		r.put("JobDate", j.date.format(SHOW_DATE));
		r.put("JobTime", j.time);
		r.put("SrvcName", j.service);
		r.put("SrvcID", srvcId(j));
		r.put("CompanyName", j.company);
		r.putAll(j.text);
		r.put("JobXtrStops", String.join("###", j.extraStops));
		r.put("jobTimeStatus", timeStatus(j));
		r.put("JobETADate", j.date.format(SHOW_DATE));
		r.put("JobETATime", j.time);
		r.put("JobATADate", j.startedAt == null ? "" : j.startedAt.format(SHOW_DATE));
		r.put("JobATATime", j.startedAt == null ? "" : j.startedAt.toLocalTime().withSecond(0).toString());
		r.put("ShowTojButton", tojButton(j, d));
		r.put("ShowPagingButton", pagingButton(j, d));
		r.put("ShowSignageButton", signageShown(j, d) ? "1" : "0");
		r.put("EnableSignageButton", signageShown(j, d) && !j.signageFlagged ? "1" : "0");
		r.put("jobStarttrip", startTrip(j, d));
		r.put("JobPOB", pob(j));
		return r;
	}

	// ------------------------------------------------------------------ notifications

	Note notify(String driver, String type, String job, String from) {
		Note n = new Note();
		n.id = notes.size() + 1;
		n.driver = driver;
		n.type = type;
		n.job = job;
		n.from = from;
		notes.add(n);
		return n;
	}

	List<Note> unread(Driver d) {
		return notes.stream().filter(n -> n.driver.equals(d.id) && !n.read && !n.type.isEmpty())
				.sorted(Comparator.comparing((Note n) -> n.created).reversed()).collect(Collectors.toList());
	}

	/** A job's offer is settled: its offer notifications (everyone's, or one driver's) are read. */
	void settleOffers(Job j, String onlyDriver) {
		notes.stream().filter(n -> n.job.equals(j.no) && OFFER_TYPES.contains(n.type) && (onlyDriver == null || n.driver.equals(onlyDriver)))
				.forEach(n -> n.read = true);
	}

	String message(Note n) {
		Job j = jobs.get(n.job);
		if (j == null) {
			return n.type + " " + n.job;
		}
		String job = "job " + j.no + " (" + j.service + ") on " + j.date.format(SHOW_DATE) + " " + j.time;
		String from = n.from == null || !drivers.containsKey(n.from) ? "A driver" : drivers.get(n.from).name();
		String nominee = j.nominated == null ? "your nominated driver" : nomineeName(j.nominated);
		return switch (n.type) {
			case "assignJob" -> "New " + job + " has been assigned to you. Please accept or reject it.";
			case "amendJob" -> "Your " + job + " has been amended. Please review and accept it.";
			case "cronResponseReminder" -> "Reminder: please respond to " + job + ".";
			case "paging" -> "Paging: " + job + " is open. The first driver to accept gets it.";
			case "driverPaging" -> from + " has paged out " + job + ".";
			case "toj" -> from + " wants to hand " + job + " over to you.";
			case "cronFirstReminder" -> "Reminder: you have " + job + ".";
			case "cronSecondReminder" -> "Second reminder: you have " + job + ".";
			case "arrivalFirstRemind" -> "Flight " + j.text.get("JobFlight") + " of " + job + " is due. Please be at the arrival hall.";
			case "arrivalSecondRemind" -> "Second reminder: flight " + j.text.get("JobFlight") + " of " + job + " is landing.";
			case "assignNominated" -> "The " + job + " has been assigned to " + nominee + ".";
			case "amendJobNominated" -> "The " + job + " of " + nominee + " has been amended.";
			case "systemCancel" -> "The " + job + " has been cancelled by the system.";
			case "systemCancelNominated" -> "The " + job + " of " + nominee + " has been cancelled by the system.";
			case "cancelJob" -> "The reservation for " + job + " has been cancelled.";
			default -> n.type + ": " + job;
		};
	}

	// ------------------------------------------------------------------ photos

	/** A picture generated for a seeded ProfilePic name; null for other names. */
	byte[] userImage(String name) {
		String key = name.toLowerCase(Locale.ROOT);
		return seededPics.containsKey(key) && !key.isBlank() ? avatar(seededPics.get(key), key.endsWith(".png") ? "png" : "jpg") : null;
	}

	/** A 96x96 head-and-shoulders picture on a background coloured from the driver id. */
	static byte[] avatar(String seed, String format) {
		int h = seed.hashCode();
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x30 + (h & 0x7f), 0x30 + (h >> 8 & 0x7f), 0x30 + (h >> 16 & 0x7f)));
		g.fillRect(0, 0, 96, 96);
		g.setColor(new Color(0xf2, 0xf2, 0xf2));
		g.fillOval(30, 14, 36, 38);
		g.fillOval(12, 58, 72, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** JPEG and PNG are recognised by their first bytes. */
	static boolean isImage(byte[] b) {
		return b.length > 4 && (b[0] == (byte) 0xff && b[1] == (byte) 0xd8 || b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
	}
}
