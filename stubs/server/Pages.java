/*
 * Stand-in for the Fleetride driver app's web service, for local runs and tests only.
 *
 * One method per .aspx page. Each takes the posted fields (names matched ignoring case) and
 * returns the object the server wraps as {"response": {...}}; null means no such page (404).
 * Pages that check the session answer {"authorize":"0","success":"0","message":"Session expired"}
 * for an unknown SessionId or one that is not the sending driver's; refusals are
 * {"authorize":"1","success":"0","message":...}.
 */
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Pages are looked up by lower-cased file name in a table the constructor fills. Each page reads
 * the posted fields, checks the session and the job through the helpers below, changes the shared
 * Store in place and returns a map. A failed check unwinds through Refusal to handle, which
 * returns the refusal map instead.
 */
final class Pages {
	/**
	 * One-letter month and day let both zero-padded and unpadded dates parse with the same
	 * pattern.
	 */
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-M-d");
	private final Store store;
	/**
	 * Keys are lower-case file names ending in .aspx; several names can map to one function.
	 */
	private final Map<String, Function<Map<String, String>, Map<String, Object>>> pages = new LinkedHashMap<>();

	/** Ends a page early with its answer. */
	@SuppressWarnings("serial")
	private static final class Refusal extends RuntimeException {
		final Map<String, Object> answer;

		Refusal(Map<String, Object> answer) {
			// It has no message, cause, suppression or stack trace: the exception only carries the
			// answer back to handle, so filling in a stack trace would be wasted work.
			super(null, null, false, false);
			this.answer = answer;
		}
	}

	Pages(Store store) {
		this.store = store;
		add(this::login, "driver-login");
		add(this::logout, "driver-logout");
		add(this::tracking, "Driver-Location-Tracking");
		add(this::jobList, "driver-job-listing-app-update1");
		add(this::pending, "driver-job-listing-app-need-complete");
		// The three plain accept/reject names and the -toj name share jobStatus; the flag tells
		// them apart, so a TOJ offer is refused on the plain pages and a plain offer on the TOJ
		// page.
		add(p -> jobStatus(p, false), "driver-update-job-status", "driver-update-job-status-paging",
				"driver-paging-job-accept");
		add(p -> jobStatus(p, true), "driver-update-job-status-toj");
		add(p -> nominated(p, false), "nominated-driver-check");
		add(p -> nominated(p, true), "nominated-driver-list");
		add(this::noted, "driver-noted-job");
		add(this::startTrip, "driver-job-start-trip1");
		add(this::feedbackCheck, "driver-job-feedback-check");
		add(this::endTrip, "driver-job-end-trip");
		add(this::feedback, "driver-job-feedback");
		add(this::pageOut, "driver-pageout-job");
		add(this::signage, "FlagSignage");
		add(this::jobImage, "driver-job-image");
		add(this::toj, "toj-driver-detail");
		add(this::detail, "driver-job-detail");
		add(this::smsTemplate, "message-from-driver");
		add(this::notifications, "driver-notification-listing");
		add(this::acknowledge, "driver-job-cron-reminder-acknowledge");
		// The profile page returns the profile with an empty message, but driver still refuses an
		// unknown session first.
		add(p -> profileAnswer(driver(p), ""), "driver-profile-detail");
		// Vehicle types are answered without any session check.
		add(p -> vehicleTypes(), "driver-vehicle-types");
		add(this::updateProfile, "driver-update-profile");
		add(this::changePassword, "driver-change-password");
		add(p -> soa(p, false), "driver-soa");
		add(p -> soa(p, true), "driver-soa-email");
	}

	private void add(Function<Map<String, String>, Map<String, Object>> page, String... names) {
		for (String name : names) {
			// Names are lower-cased here, so handle must be given lower-cased names; e.g.
			// Driver-Location-Tracking is stored as driver-location-tracking.aspx.
			pages.put(name.toLowerCase() + ".aspx", page);
		}
	}

	/** @param page the page's file name in lower case, e.g. "driver-login.aspx" */
	Map<String, Object> handle(String page, Map<String, String> p) {
		// An unknown page yields null without calling anything. Only Refusal is caught; any other
		// exception thrown by a page reaches the caller.
		Function<Map<String, String>, Map<String, Object>> f = pages.get(page);
		try {
			return f == null ? null : f.apply(p);
		} catch (Refusal r) {
			return r.answer;
		}
	}

	// ------------------------------------------------------------------ helpers

	private static String f(Map<String, String> p, String... names) {
		// Returns the first of the names present in p, trimmed; a present but blank value wins
		// over later names, since only null is skipped. Absent fields give "", so callers test
		// isEmpty rather than null.
		for (String n : names) {
			if (p.get(n) != null) {
				return p.get(n).trim();
			}
		}
		return "";
	}

	/**
	 * This is the base of every answer: the refusals built by check and expired start from it and
	 * overwrite fields, keeping the key order authorize, success, message.
	 */
	private static Map<String, Object> ok(String message) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("authorize", "1");
		r.put("success", "1");
		r.put("message", message);
		return r;
	}

	/**
	 * The page stops at the first failed check, so a page's checks run in order and only the first
	 * failing message is returned.
	 */
	private static void check(boolean condition, String message) {
		if (!condition) {
			Map<String, Object> r = ok(message);
			r.put("success", "0");
			throw new Refusal(r);
		}
	}

	private static Refusal expired() {
		Map<String, Object> r = ok("Session expired");
		r.put("authorize", "0");
		r.put("success", "0");
		return new Refusal(r);
	}

	/** The driver whose session is sent; refused when the session is unknown or another driver's. */
	private Store.Driver driver(Map<String, String> p) {
		// store.sessions maps a session id to a driver id. The claimed id is the first of
		// JobDrvID, DriverID or DrvID that is sent; an empty claim is accepted, so the session
		// alone then decides. E.g. driver 7's session sent with DriverID 9 is answered as expired.
		String driverId = store.sessions.get(f(p, "SessionId"));
		String claimed = f(p, "JobDrvID", "DriverID", "DrvID");
		if (driverId == null || !claimed.isEmpty() && !claimed.equals(driverId)) {
			throw expired();
		}
		return store.drivers.get(driverId);
	}

	private Store.Job job(Map<String, String> p) {
		Store.Job j = store.jobs.get(f(p, "JobNo"));
		// A missing job is refused here rather than returned as null, so callers can use j
		// directly.
		check(j != null, "Job " + f(p, "JobNo") + " was not found.");
		return j;
	}

	/** The job, which must be one of the driver's own in one of the given states. */
	private Store.Job ownJob(Map<String, String> p, Store.Driver d, String... states) {
		Store.Job j = job(p);
		// Ownership is decided by store.mine. A job in a state the page does not allow gets the
		// same message as another driver's job.
		check(store.mine(j, d) && j.is(states), "Job " + j.no + " is not one of your scheduled jobs.");
		return j;
	}

	/** yyyy-MM-dd (or yyyy-M-d); null for "", LocalDate.MIN when unreadable. */
	private static LocalDate date(String s) {
		// Empty gives null, meaning no bound. An unreadable value gives the constant
		// LocalDate.MIN, which callers test for with ==.
		try {
			return s.isEmpty() ? null : LocalDate.parse(s, YMD);
		} catch (DateTimeParseException e) {
			return LocalDate.MIN;
		}
	}

	private Map<String, Object> withRows(Map<String, Object> r, List<Store.Job> jobs, Store.Driver d) {
		// Each job becomes a row through store.row for this driver, keeping the list's order.
		r.put("job_listing", jobs.stream().map(j -> store.row(j, d)).collect(Collectors.toList()));
		return r;
	}

	// ------------------------------------------------------------------ sign-in

	private Map<String, Object> login(Map<String, String> p) {
		String user = f(p, "DrvName");
		// The user name is trimmed by f, but the password is read raw, so leading or trailing
		// spaces count.
		String password = p.getOrDefault("DrvPassword", "");
		Store.Driver d = store.byUser(user);
		Map<String, Object> r = new LinkedHashMap<>();
		// success starts at "0" and is overwritten on a match. Unlike ok answers, no authorize
		// field is set here.
		r.put("success", "0");
		// An unknown user and a wrong password give the same message.
		if (d == null || !d.password.equals(password)) {
			r.put("message", "Invalid user name or password.");
		} else {
			r.put("success", "1");
			r.put("message", "Welcome " + d.name() + ".");
			r.put("userId", d.id);
			// This is the id the other pages look up in store.sessions through driver.
			r.put("SessionId", store.newSession(d));
			r.put("DrvType", d.type);
		}
		return r;
	}

	private Map<String, Object> logout(Map<String, String> p) {
		// driver refuses first, so logging out of an unknown session answers expired and removes
		// nothing.
		driver(p);
		store.sessions.remove(f(p, "SessionId"));
		return ok("You have been logged out.");
	}

	private Map<String, Object> tracking(Map<String, String> p) {
		Store.Driver d = driver(p);
		// Only plain decimals with an optional minus sign pass, e.g. 1.35 and -103.8, but not
		// +1.35, 1e3 or .5; no range is checked.
		check(f(p, "latitude").matches("-?\\d+(\\.\\d+)?") && f(p, "longitude").matches("-?\\d+(\\.\\d+)?"), "Invalid location.");
		return ok("Location updated.");
	}

	// ------------------------------------------------------------------ job lists

	private Map<String, Object> jobList(Map<String, String> p) {
		Store.Driver d = driver(p);
		LocalDate from = date(f(p, "fromDate"));
		LocalDate to = date(f(p, "toDate"));
		// If either date is unreadable, both bounds are dropped, so the list comes back without
		// any date filter instead of being refused. A single empty date leaves only that side
		// open.
		boolean unreadable = from == LocalDate.MIN || to == LocalDate.MIN; // an unreadable range is no range
		List<Store.Job> jobs = store.list(d, f(p, "filter"), f(p, "filterScheduleComp"), unreadable ? null : from, unreadable ? null : to);
		Map<String, Object> r = withRows(ok(jobs.isEmpty() ? "No record found." : jobs.size() + " job(s) found."), jobs, d);
		// These counts ignore the requested filter and date range.
		r.put("AssignedJobCount", String.valueOf(store.list(d, "assigned", "", null, null).size()));
		r.put("CancelJobCount", String.valueOf(store.list(d, "cancelled", "", null, null).size()));
		r.put("notificationCount", String.valueOf(store.unread(d).size()));
		r.put("chatCount", String.valueOf(d.chatCount));
		r.put("job_not_completed_scheduled_job", String.valueOf(store.pending(d).size()));
		float build;
		// A missing or non-numeric curr_build becomes Float.MAX_VALUE, so the comparison below
		// never prompts for an update.
		try {
			build = Float.parseFloat(f(p, "curr_build"));
		} catch (NumberFormatException e) {
			build = Float.MAX_VALUE; // no build sent: no update prompt
		}
		// Versions are compared as floats, so "3.10" reads as 3.1 and is lower than "3.9". An
		// outdated build turns the answer into a refusal (success 0) that still carries the job
		// rows and counts.
		if (build < Float.parseFloat(store.latestVersion)) {
			r.put("success", "0");
			r.put("message", "You will need to update your app to new version to use it. Please install the new version by clicking \"Update\" button.");
			r.put("latest_version", store.latestVersion);
			r.put("latest_url", store.latestUrl);
		}
		return r;
	}

	private Map<String, Object> pending(Map<String, String> p) {
		Store.Driver d = driver(p);
		List<Store.Job> jobs = store.pending(d);
		return withRows(ok(jobs.isEmpty() ? "No record found." : jobs.size() + " job(s) to complete."), jobs, d);
	}

	// ------------------------------------------------------------------ accept / reject

	/**
	 * All five accept/reject pages: the job must be on offer to the driver (plain, amended, TOJ, paging, driver paging);
	 * a TOJ hand-over is answered on the TOJ page only, and only hand-overs there.
	 */
	private Map<String, Object> jobStatus(Map<String, String> p, boolean tojPage) {
		Store.Driver d = driver(p);
		Store.Job j = job(p);
		check(!j.is("cancelled"), "Job " + j.no + " has been cancelled.");
		check(!store.mine(j, d), "Job " + j.no + " is already yours.");
		// A driver who rejected the job is refused unless it has been offered to them again.
		// Rejections are stored as "id: reason", and matching on the id plus a colon keeps driver
		// 1 from matching driver 12's entries.
		check(store.offeredTo(j, d) || j.rejections.stream().noneMatch(r -> r.startsWith(d.id + ":")), "You have rejected job " + j.no + ".");
		// This is reached only when the job is not on offer to the driver. The message tells a job
		// taken by another driver (it has a driver and is accepted, started or completed) from a
		// withdrawn offer.
		check(store.offeredTo(j, d), "Job " + j.no + (j.driver != null && j.is("accepted", "started", "completed")
				? " has already been taken by another driver." : " is no longer offered to you."));
		// The page kind must match whether the offer type is toj; e.g. a toj offer posted to
		// driver-update-job-status is refused.
		check(tojPage == "toj".equals(j.offerType), "Job " + j.no + (tojPage ? " is not a hand-over (TOJ) job." : " is a hand-over (TOJ) job."));
		String status = f(p, "JobStatus");
		// JobStatus is matched ignoring case; any value other than Rejected or Accepted is refused
		// below.
		if (status.equalsIgnoreCase("Rejected")) {
			check(!f(p, "JobRejReason").isEmpty(), "Please enter the reason for rejecting the job.");
			// The rejection is recorded before the offer is withdrawn; settleOffers is given the
			// rejecting driver's id.
			j.rejections.add(d.id + ": " + f(p, "JobRejReason"));
			j.offeredTo.remove(d.id);
			store.settleOffers(j, d.id);
			if (j.offeredTo.isEmpty()) { // a hand-over or page-out nobody takes stays with its driver
				j.offerType = null;
				j.tojRequested = false;
				j.pagedOut = false;
			}
			return ok("Job " + j.no + " has been rejected.");
		}
		check(status.equalsIgnoreCase("Accepted"), "Unknown job status \"" + status + "\".");
		String nominee = f(p, "JobAssignedDrvID");
		// Naming oneself as JobAssignedDrvID is the same as naming nobody.
		boolean nominating = !nominee.isEmpty() && !nominee.equals(d.id);
		// A nominee must appear with that DrvID among the driver's nominees from nomineesOf.
		check(!nominating || store.nomineesOf(d).stream().anyMatch(n -> n.get("DrvID").equals(nominee)),
				"Driver " + nominee + " is not one of your company's nominated drivers.");
		// Accepting clears every offer field on the job. via keeps the offer type the job was
		// taken through, or its previous via when no offer type was set.
		store.settleOffers(j, null);
		j.driver = d.id;
		j.state = "accepted";
		j.via = j.offerType == null ? j.via : j.offerType;
		j.offerType = null;
		j.offeredTo.clear();
		j.pagedOut = false;
		j.tojRequested = false;
		j.nominated = nominating ? nominee : null;
		if (nominating) {
			// The notification goes to the accepting driver, under the nominee's job.
			store.notify(d.id, "assignNominated", j.no, null);
		}
		return ok("Job " + j.no + " has been accepted" + (nominating ? " for " + store.nomineeName(nominee) : "") + ".");
	}

	private Map<String, Object> nominated(Map<String, String> p, boolean list) {
		List<Map<String, Object>> nominees = store.nomineesOf(driver(p));
		// The check page answers "1" or "0" for whether the driver has nominees. The list page
		// refuses an empty list and otherwise returns the nominee maps themselves.
		check(!list || !nominees.isEmpty(), "No nominated drivers found.");
		Map<String, Object> r = ok(nominees.isEmpty() ? "No nominated drivers." : nominees.size() + " nominated driver(s).");
		r.put(list ? "nominated_drivers" : "nominated_drivers_status", list ? nominees : nominees.isEmpty() ? "0" : "1");
		return r;
	}

	/** A cancelled job of the driver's (JobCancelType system_cancel / reservation_cancel) and its cancel notifications are noted. */
	private Map<String, Object> noted(Map<String, String> p) {
		Store.Driver d = driver(p);
		Store.Job j = job(p);
		check(store.mine(j, d) && j.is("cancelled"), "Job " + j.no + " is not one of your cancelled jobs.");
		// Only this driver's cancel-type notes for this job that are not yet noted are marked. A
		// job already noted can be noted again only when such a note has arrived since.
		List<Store.Note> toNote = store.notes.stream().filter(n -> n.driver.equals(d.id) && n.job.equals(j.no)
				&& Store.CANCEL_TYPES.contains(n.type) && !n.noted).collect(Collectors.toList());
		check(!j.noted || !toNote.isEmpty(), "Job " + j.no + " has already been noted.");
		j.noted = true;
		toNote.forEach(n -> n.noted = true);
		return ok("The cancellation of job " + j.no + " has been noted.");
	}

	// ------------------------------------------------------------------ trips

	private Map<String, Object> startTrip(Map<String, String> p) {
		Store.Driver d = driver(p);
		// Started and completed jobs are admitted here so that they get their own messages below
		// instead of the not-yours one.
		Store.Job j = ownJob(p, d, "accepted", "started", "completed");
		check(!j.is("started"), "The trip for job " + j.no + " has already been started.");
		check(!j.is("completed"), "Job " + j.no + " is already completed.");
		check(!j.pagedOut, "Job " + j.no + " has been paged out and is waiting for another driver.");
		check(!j.tojRequested, "Job " + j.no + " is being handed over to another driver.");
		// The trip may start on the job's date or later; a job dated after today's system date is
		// refused.
		check(!j.date.isAfter(LocalDate.now()), "The trip for job " + j.no + " can only be started on " + j.date.format(Store.SHOW_DATE) + ".");
		j.state = "started";
		// Nanoseconds are dropped, so the stored start time has whole seconds.
		j.startedAt = LocalDateTime.now().withNano(0);
		return ok("The trip for job " + j.no + " has been started.");
	}

	/** Whether the job may be completed now: the driver's, not done, and started or from a past day. */
	private Map<String, Object> feedbackCheck(Map<String, String> p) {
		Store.Driver d = driver(p);
		Store.Job j = ownJob(p, d, "accepted", "started", "completed");
		check(!j.is("completed"), "Job " + j.no + " is already completed.");
		// A job from a past day may be completed without a started trip; one for today or later
		// must be started first.
		check(j.is("started") || j.date.isBefore(LocalDate.now()), "Please start the trip for job " + j.no + " first.");
		return ok("Please give your feedback for job " + j.no + ".");
	}

	private Map<String, Object> endTrip(Map<String, String> p) {
		Store.Driver d = driver(p);
		Store.Job j = ownJob(p, d, "accepted", "started", "completed");
		check(!j.is("completed"), "Job " + j.no + " is already completed.");
		// Unlike feedback, ending a trip needs it to have been started, even for a past-day job.
		check(j.is("started"), "The trip for job " + j.no + " has not been started.");
		j.state = "completed";
		return ok("Job " + j.no + " has been completed.");
	}

	/** A job not yet completed (started, or from a past day) is completed by its feedback. */
	private Map<String, Object> feedback(Map<String, String> p) {
		Store.Driver d = driver(p);
		Store.Job j = ownJob(p, d, "accepted", "started", "completed");
		// An accepted job needs a past date. A completed job passes and gets the shorter thanks,
		// with no state change.
		check(!j.is("accepted") || j.date.isBefore(LocalDate.now()), "Feedback for job " + j.no + " can be given once the trip has started.");
		boolean completing = !j.is("completed");
		if (completing) {
			j.state = "completed";
		}
		return ok("Thank you, your feedback for job " + j.no + " has been saved" + (completing ? " and the job is completed." : "."));
	}

	// ------------------------------------------------------------------ job actions

	/** The job is offered to the other drivers of its company, with a driverPaging notification each. */
	private Map<String, Object> pageOut(Map<String, String> p) {
		Store.Driver d = driver(p);
		Store.Job j = ownJob(p, d, "accepted");
		check(j.paging, "Job " + j.no + " cannot be paged out.");
		check(!j.pagedOut, "Job " + j.no + " has already been paged out.");
		check(!j.tojRequested, "Job " + j.no + " is being handed over to another driver.");
		// The other drivers are all drivers of the job's company except the sender. Pages are
		// refused when there are none.
		List<Store.Driver> others = store.drivers.values().stream().filter(o -> o != d && o.company.equals(j.company)).collect(Collectors.toList());
		check(!others.isEmpty(), "No other driver of " + j.company + " can take job " + j.no + ".");
		j.pagedOut = true;
		j.offerType = "driverPaging";
		// Any earlier offer is replaced by the page-out list.
		j.offeredTo.clear();
		others.forEach(o -> {
			j.offeredTo.add(o.id);
			// Each notification carries the paging driver's id as its last argument.
			store.notify(o.id, "driverPaging", j.no, d.id);
		});
		return ok("Job " + j.no + " has been paged out to " + others.size() + " driver(s).");
	}

	private Map<String, Object> signage(Map<String, String> p) {
		// Only accepted or started jobs qualify; completed ones get the not-scheduled message.
		Store.Job j = ownJob(p, driver(p), "accepted", "started");
		check(j.signage, "You are not allowed to signage job " + j.no + ".");
		check(!j.signageFlagged, "Signage for job " + j.no + " has already been flagged.");
		j.signageFlagged = true;
		return ok("Signage for job " + j.no + " has been flagged.");
	}

	private Map<String, Object> jobImage(Map<String, String> p) {
		Store.Job j = ownJob(p, driver(p), "accepted", "started", "completed");
		byte[] image = decode(f(p, "image"));
		check(Store.isImage(image), "The photo could not be read, please take it again.");
		j.images.add(image);
		return ok("The photo for job " + j.no + " has been uploaded (" + j.images.size() + " on file).");
	}

	private static byte[] decode(String base64) {
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
			// A decode error gives an empty array, which Store.isImage then judges like any other
			// input.
			return Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** TOJ hand-over: a driver matching the taking driver's car plate or contact number gets a toj offer. */
	private Map<String, Object> toj(Map<String, String> p) {
		Store.Driver d = driver(p);
		Store.Job j = ownJob(p, d, "accepted");
		String plate = f(p, "CarPlateNumber");
		String contact = f(p, "ContactNumber");
		// Checks come in this order, so a job that cannot be handed over is reported before
		// missing fields.
		check(j.toj, "Job " + j.no + " cannot be handed over.");
		check(!plate.isEmpty() && !contact.isEmpty(), "Car plate number and contact number are required.");
		check(!j.tojRequested && !j.pagedOut, "Job " + j.no + " is already waiting for another driver.");
		// The flag is set before a match is looked for. Even with no matching driver, later
		// page-outs, hand-overs and trip starts are refused.
		j.tojRequested = true;
		// Plates match ignoring spaces and case. Contacts match on digits only and need at least
		// 8: sent 1234-5678 becomes 12345678 and matches any stored mobile whose digits end in
		// 12345678. The first match in the drivers' iteration order wins.
		String digits = contact.replaceAll("\\D", "");
		Store.Driver to = store.drivers.values().stream().filter(o -> o != d
				&& (o.profile.get("DrvCarPlate").replace(" ", "").equalsIgnoreCase(plate.replace(" ", ""))
						|| digits.length() >= 8 && o.profile.get("Cont1Mobile").replaceAll("\\D", "").endsWith(digits)))
				.findFirst().orElse(null);
		// With no match, no offer is made and the job stays with its driver, flagged as being
		// handed over.
		if (to == null) {
			return ok("The hand-over of job " + j.no + " to car " + plate + " has been sent to operations.");
		}
		j.offerType = "toj";
		j.offeredTo.clear();
		j.offeredTo.add(to.id);
		store.notify(to.id, "toj", j.no, d.id);
		return ok("The hand-over of job " + j.no + " to " + to.name() + " has been requested.");
	}

	// ------------------------------------------------------------------ job detail

	private Store.Job visibleJob(Map<String, String> p, Store.Driver d) {
		Store.Job j = job(p);
		// Which jobs a driver may see is decided by store.visible, not by ownership.
		check(store.visible(j, d), "Job " + j.no + " is not available to you.");
		return j;
	}

	private Map<String, Object> detail(Map<String, String> p) {
		Store.Driver d = driver(p);
		Map<String, Object> r = ok("");
		r.put("job_detail", store.detail(visibleJob(p, d), d));
		return r;
	}

	private Map<String, Object> smsTemplate(Map<String, String> p) {
		Store.Driver d = driver(p);
		Store.Job j = visibleJob(p, d);
		Map<String, String> v = d.profile;
		String model = store.vehicleName(v.get("vehTypeID"));
		Map<String, Object> r = ok("");
		// The colour and model are joined, then trimmed, so a blank colour leaves no leading
		// space; an unknown vehicle type reads as "car". The meet-up location is added in brackets
		// only when it is non-empty.
		r.put("message_template", "Dear " + j.text.get("CustSaluatName") + ". " + j.text.get("CustName") + ", this is " + d.name()
				+ ", your chauffeur from " + j.company + " for job " + j.no + " on " + j.date.format(Store.SHOW_DATE) + " at " + j.time
				+ ". I will pick you up at " + j.text.get("JobPickUpDest")
				+ (j.text.get("JobMeetUpLoc").isEmpty() ? "" : " (" + j.text.get("JobMeetUpLoc") + ")") + " in a "
				+ (v.get("VehColor") + " " + (model == null ? "car" : model)).trim() + ", plate " + v.get("DrvCarPlate")
				+ ". You can reach me at " + v.get("Cont1Mobile") + ".");
		return r;
	}

	// ------------------------------------------------------------------ notifications

	private Map<String, Object> notifications(Map<String, String> p) {
		List<Map<String, Object>> items = new ArrayList<>();
		// Only unread notes are listed, in the order store.unread gives.
		for (Store.Note n : store.unread(driver(p))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("NotificationID", String.valueOf(n.id));
			m.put("AppMessage", store.message(n));
			m.put("AppNotificationStatus", n.type);
			m.put("AppCreated", n.created.format(Store.SHOW_STAMP));
			m.put("AppJobNo", n.job);
			// Company is empty when the note's job is not in store.jobs.
			m.put("Company", store.jobs.containsKey(n.job) ? store.jobs.get(n.job).company : "");
			m.put("NotificationSendTime", n.created.format(Store.SEND_TIME));
			// cancel types: "1" to be noted, "2" noted and to be marked read; "0" for the rest
			m.put("AppCheckNotedRead", Store.CANCEL_TYPES.contains(n.type) ? n.noted ? "2" : "1" : "0");
			items.add(m);
		}
		Map<String, Object> r = ok(items.isEmpty() ? "No notifications." : items.size() + " notification(s).");
		r.put("notification_listing", items);
		return r;
	}

	/** Marks the driver's notifications of a type for a job read; sent without a session, by DriverID. */
	private Map<String, Object> acknowledge(Map<String, String> p) {
		// No session is checked. A known driver id in DriverID, JobDrvID or DrvID is enough, and
		// an unknown one is answered as an expired session.
		Store.Driver d = store.drivers.get(f(p, "DriverID", "JobDrvID", "DrvID"));
		if (d == null) {
			throw expired();
		}
		String type = f(p, "notification_type");
		// The app's names cronJobReminder1 and cronJobReminder2 map to the stored note types. Any
		// other type is matched as sent, ignoring case.
		String noteType = type.equalsIgnoreCase("cronJobReminder1") ? "cronFirstReminder"
				: type.equalsIgnoreCase("cronJobReminder2") ? "cronSecondReminder" : type;
		String jobNo = f(p, "JobNo");
		List<Store.Note> found = store.notes.stream().filter(n -> n.driver.equals(d.id) && n.job.equals(jobNo)
				&& n.type.equalsIgnoreCase(noteType) && !n.read).collect(Collectors.toList());
		check(!found.isEmpty(), "There is no unread " + type + " notification for job " + jobNo + ".");
		// Cancel notes not yet noted cannot be marked read. If every found note is such, the call
		// is refused; otherwise only the others are marked, leaving those cancel notes unread.
		check(found.stream().anyMatch(n -> n.noted || !Store.CANCEL_TYPES.contains(n.type)),
				"Please note the cancellation of job " + jobNo + " first.");
		found.stream().filter(n -> n.noted || !Store.CANCEL_TYPES.contains(n.type)).forEach(n -> n.read = true);
		return ok("The notification for job " + jobNo + " has been marked as read.");
	}

	// ------------------------------------------------------------------ chat support

	/** The chat room (an HTML page) of the driver named by DriverID, in thread threadId; null (404) for no such driver. */
	String chatRoom(Map<String, String> p) {
		// No session is required; DriverID alone picks the driver.
		Store.Driver d = store.drivers.get(f(p, "DriverID"));
		if (d == null) {
			return null;
		}
		// The name and thread id are escaped by html; the driver id and count are inserted
		// unescaped.
		return "<html><head><title>Chat support</title></head><body><h1>Chat support</h1><p>" + html(d.name()) + " (" + d.id
				+ "), thread " + html(f(p, "threadId")) + "</p><p>" + d.chatCount + " unread message(s)</p></body></html>";
	}

	/** The chat status post (url, message, status): status=off when the driver leaves the chat, else a load error; recorded. */
	String chatStatus(Map<String, String> p) {
		// Only an exact, case-sensitive "off" counts as closing; any other value, a blank one
		// included, is answered as an error.
		String status = f(p, "status").isEmpty() ? "error" : f(p, "status");
		return "<html><body>" + (status.equals("off") ? "Chat closed." : "Error recorded.") + "</body></html>";
	}

	private static String html(String s) {
		// The & is replaced first so that the entities added by the later replacements are not
		// escaped again; quotes are left unescaped.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ profile

	private Map<String, Object> profileAnswer(Store.Driver d, String message) {
		Map<String, Object> r = ok(message);
		r.put("DrvID", d.id);
		r.putAll(d.profile);
		String model = store.vehicleName(d.profile.get("vehTypeID"));
		// VehName is derived from vehTypeID and is empty when the type is unknown.
		r.put("VehName", model == null ? "" : model);
		return r;
	}

	private Map<String, Object> vehicleTypes() {
		Map<String, Object> r = ok(store.vehicleTypes.size() + " vehicle type(s).");
		r.put("vehicle_types", store.vehicleTypes);
		return r;
	}

	/** Fields sent replace the profile's. */
	private Map<String, Object> updateProfile(Map<String, String> p) {
		Store.Driver d = driver(p);
		Map<String, String> changes = new LinkedHashMap<>();
		// Only keys in PROFILE_KEYS that are sent, matched by exact name, are changed; ProfilePic
		// is never changed here.
		for (String k : Store.PROFILE_KEYS) {
			String v = p.get(k);
			if (v != null && !k.equals("ProfilePic")) {
				changes.put(k, v.trim());
			}
		}
		// A FirstName sent blank is refused, but leaving it out keeps the old one.
		check(!"".equals(changes.get("FirstName")), "Please enter your first name.");
		// A new vehTypeID must be a known type. All checks run before putAll, so a refused update
		// changes nothing.
		check(!changes.containsKey("vehTypeID") || store.vehicleName(changes.get("vehTypeID")) != null,
				"Unknown vehicle type " + changes.get("vehTypeID") + ".");
		d.profile.putAll(changes);
		return profileAnswer(d, "Profile updated successfully.");
	}

	private Map<String, Object> changePassword(Map<String, String> p) {
		Store.Driver d = driver(p);
		// Passwords are read untrimmed. The new one is checked first, so an empty new password is
		// reported even when the current one is wrong.
		String current = p.getOrDefault("DrvPassword", "");
		String next = p.getOrDefault("DrvNewPassword", "");
		check(!next.isEmpty(), "Please enter the new password.");
		check(d.password.equals(current), "Your current password is incorrect.");
		d.password = next;
		return ok("Your password has been changed.");
	}

	// ------------------------------------------------------------------ statement of account

	/** BalancePrev sums the entries before fromDate; BalanceFinal adds the entries from fromDate to toDate. */
	private Map<String, Object> soa(Map<String, String> p, boolean email) {
		Store.Driver d = driver(p);
		LocalDate from = date(f(p, "fromDate"));
		LocalDate to = date(f(p, "toDate"));
		// Unreadable dates are refused here, unlike in the job list, which drops them; an empty
		// date leaves that side open.
		check(from != LocalDate.MIN && to != LocalDate.MIN, "Please give the dates as yyyy-MM-dd.");
		// Equal dates are allowed.
		check(from == null || to == null || !to.isBefore(from), "To Date should be greater than From Date.");
		BigDecimal before = BigDecimal.ZERO;
		BigDecimal balance = BigDecimal.ZERO;
		List<Map<String, Object>> account = new ArrayList<>();
		// Sorted by date, each entry is either before fromDate (added to BalancePrev only), in
		// range (listed and added), or after toDate (skipped). E.g. amounts 10, 5 and 20 on days
		// 1, 3 and 9 with range days 2 to 8 give BalancePrev 10.00, one row and BalanceFinal
		// 15.00.
		for (Store.Entry e : store.entries.stream().filter(e -> e.driver().equals(d.id))
				.sorted(Comparator.comparing(Store.Entry::date)).collect(Collectors.toList())) {
			if (from != null && e.date().isBefore(from)) {
				before = before.add(e.amount());
			} else if (to == null || !e.date().isAfter(to)) {
				balance = balance.add(e.amount());
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("TranDate", e.date().toString());
				// Rows show amounts rounded half up to two places, but the balances sum the
				// unrounded amounts, so BalanceFinal can differ in the last digit from the sum of
				// the shown rows.
				m.put("Amount", e.amount().setScale(2, RoundingMode.HALF_UP));
				m.put("Description", e.description());
				m.put("Remark", e.remark());
				m.put("TypeName", e.type());
				account.add(m);
			}
		}
		String range = (from == null ? "the beginning" : from.toString()) + " to " + (to == null ? "today" : to.toString());
		if (email) {
			// The email page answers with the message and count only, without rows or balances.
			return ok("Your statement of account from " + range + " (" + account.size() + " transaction(s)) has been sent to " + d.email + ".");
		}
		Map<String, Object> r = ok(account.isEmpty() ? "No transactions from " + range + "." : account.size() + " transaction(s).");
		r.put("fromDate", from == null ? "" : from.toString());
		r.put("toDate", to == null ? "" : to.toString());
		r.put("BalancePrev", before.setScale(2, RoundingMode.HALF_UP).toPlainString());
		r.put("BalanceFinal", before.add(balance).setScale(2, RoundingMode.HALF_UP).toPlainString());
		r.put("Account", account);
		return r;
	}
}
