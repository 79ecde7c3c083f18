// Stand-in for the app's backend: the member REST paths (all POST, envelope built in server.js).
// Each handler gets { p: params (strings), member, token, file } and returns [data, message] or throws fail().
'use strict';
const st = require('./store');
const live = require('./live');
const { S, MIN, fmt, PUBLIC_URL } = st;

class Fail extends Error { constructor(code, message, data = null) { super(message); this.code = code; this.data = data; } }
const fail = (code, message, data) => { throw new Fail(code, message, data); };
const START_AFTER_JOIN_SECONDS = process.env.START_AFTER_JOIN_SECONDS ? Number(process.env.START_AFTER_JOIN_SECONDS) : null;

// ---- helpers ----
const jsonList = (v) => { if (v == null || v === '') return null; try { const x = JSON.parse(v); return Array.isArray(x) ? x.map(String) : [String(x)]; } catch (e) { return String(v).split(',').map((x) => x.trim()).filter(Boolean); } };
const bool = (v) => v === true || v === 'true' || v === '1';
const page = (list, p, def = 20) => { const off = Number(p.offset) || 0; return list.slice(off, off + (Number(p.limit) || def)); };
const approvedGymIds = (m) => m.links.filter((l) => l.linked_status === 1).map((l) => l.gym_id);
const gymFilter = (m, v) => jsonList(v) && jsonList(v).length ? jsonList(v) : approvedGymIds(m);
const search = (a, q) => !q || a.name.toLowerCase().includes(String(q).toLowerCase());
const me = (c, msg = 'OK') => [st.userJson(c.member, c.token), msg];
const needActivity = (id) => S.activities.get(id) || fail(422, 'This workout is no longer available.');
const needGym = (id) => S.gyms.get(id) || fail(404, 'Studio not found.');
const linkOf = (m, gymId) => m.links.find((l) => l.gym_id === gymId);
const validEmail = (e) => /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(e || '');
const findByEmail = (email) => [...S.members.values()].find((m) => m.email && m.email.toLowerCase() === String(email).toLowerCase());
const siteUrl = (g) => g.site_url || `${PUBLIC_URL}/mt/${g.gym_id}/signup`;

function deviceFields(m, p) {
  for (const k of ['device_id', 'device_token', 'device_type', 'app_version', 'timezone_offset']) if (p[k] != null) m[k] = p[k];
}
function newMember(fields) {
  const now = Date.now();
  const m = { user_id: st.newId('member'), email: null, first_name: null, last_name: null, password_hash: null, facebook_id: null, dob: null,
    gender: null, height_unit: 'CMs', height_value: 0, weight_unit: 'Kg', weight_value: 0, profile_pic_original: null, profile_pic_thumb: null,
    sensor_added: false, has_skipped_membership_code: false, has_skipped_link_facebook: false, is_profile_public: true,
    participant_video_visibility: 'ALL', is_email_verified: false, links: [], created_at: now, updated_at: now, ...fields };
  S.members.set(m.user_id, m);
  return m;
}
function listActivities(c, filter, sort) {
  const gyms = gymFilter(c.member, c.p.gym_ids || c.p.gymIds);
  return [...S.activities.values()].filter((a) => gyms.includes(a.gym_id) && search(a, c.p.searchParam) && filter(a)).sort(sort);
}
const byStart = (x, y) => x.start - y.start;
const history = (m, gyms) => [...S.sessions.values()].filter((s) => s.user_id === m.user_id && (s.status === 'ENDED' || s.status === 'LEFT')
  && (!gyms || !gyms.length || gyms.includes(S.activities.get(s.activity_id).gym_id))).sort((a, b) => b.started_at - a.started_at);
function bookingCounts(a) { return { activity_id: a.activity_id, gym_id: a.gym_id, class_capacity: a.class_capacity || 0, class_total_booked: st.bookedCount(a.activity_id) }; }
function mtRedirect(m, g, activityId) {
  const state = st.newId('state');
  const q = new URLSearchParams({ gym_id: g.gym_id, user_id: m.user_id, state, redirect_uri: `${PUBLIC_URL}/mt/callback` });
  return { login_redirection: `${PUBLIC_URL}/mt/authorize?${q}`, redirect_uri: `${PUBLIC_URL}/mt/callback`, gym_id: g.gym_id, activity_id: activityId || null };
}
const creditsJson = (m, gymId) => S.credits.filter((x) => x.user_id === m.user_id && x.gym_id === gymId).map((x) => ({
  id: x.id, name: x.name, credits_total: String(x.credits_total), credits_used: String(x.credits_used),
  credits_remaining: String(x.credits_total - x.credits_used), expiration_datetime: fmt(x.expiration), is_expired: Date.now() > x.expiration,
  is_valid_for_guests: !!x.is_valid_for_guests }));
const usableCredits = (m, gymId) => creditsJson(m, gymId).filter((x) => !x.is_expired && Number(x.credits_remaining) > 0);
function joinJson(a, s, extra) {
  const c = S.coaches.get(a.created_by) || {};
  const aj = st.activityJson(a, s.user_id);
  return { created_by: a.created_by, name: a.name, first_name: c.first_name || null, last_name: c.last_name || null, activity_id: a.activity_id,
    activity_status: a.type === 'LIVE' ? st.activityStatus(a) : 'STARTED', playback_url: st.coachPlaybackUrl(a),
    stream_key_arn: a.type === 'LIVE' ? `stand-in:${a.activity_id}` : null, clubbedUsers: [], equipments_required: a.equipments_required || [],
    activity_logo_thumb: aj.activity_logo_thumb, coach_notes: a.coach_notes || null, description: a.description || null,
    profile_pic_thumb: c.profile_pic_thumb || null, activity_types: a.activity_types || [], logo_thumb: aj.logo_thumb, ...extra };
}

// ---- handlers; `open` ones need no member token ----
const open = new Set(['/v1/member/login', '/v1/member/sign-up', '/v1/member/forgot-password', '/v1/member/app-versions', '/v1/member/facebook-signup-login']);

const H = {
  '/v1/member/app-versions': () => [{ ...S.appVersion }, 'App versions'],

  '/v1/member/login': (c) => {
    const m = c.p.email && findByEmail(c.p.email);
    if (!m || !st.checkPassword(c.p.password, m.password_hash)) fail(401, 'Incorrect email or password.');
    // A member of a third-party booking studio needs an account on its site first.
    const g = m.links.filter((l) => l.linked_status === 1).map((l) => S.gyms.get(l.gym_id))
      .find((x) => x && x.add_on_id === 2 && !x.third_party_accounts.has(m.email.toLowerCase()));
    if (g) fail(428, `Create your ${g.name} account to continue.`, { site_url: siteUrl(g) });
    deviceFields(m, c.p);
    c.member = m; c.token = st.issueToken(m.user_id);
    return me(c, 'Logged in');
  },
  '/v1/member/sign-up': (c) => {
    if (!validEmail(c.p.email)) fail(400, 'Please enter a valid email address.');
    if (!c.p.password || c.p.password.length < 6) fail(400, 'Password must be at least 6 characters.');
    if (findByEmail(c.p.email)) fail(409, 'An account with this email already exists.');
    const m = newMember({ email: c.p.email, password_hash: st.hashPassword(c.p.password) });
    deviceFields(m, c.p);
    c.member = m; c.token = st.issueToken(m.user_id);
    return me(c, 'Account created');
  },
  '/v1/member/facebook-signup-login': (c) => {
    // The header carries the Facebook access token; without a Graph API here, the token itself
    // identifies the Facebook account (an explicit facebook_id param wins if sent).
    if (!c.token) fail(401, 'Facebook sign-in failed: missing access token.');
    // The app's Facebook stand-in issues "standin-<facebook id>": that id, as link-facebook stores it.
    const fbId = c.p.facebook_id || (c.token.startsWith('standin-') ? c.token.slice(8) : `fb:${c.token}`);
    let m = [...S.members.values()].find((x) => x.facebook_id === fbId) || (c.p.email && findByEmail(c.p.email));
    if (!m) m = newMember({ email: c.p.email || null, is_email_verified: !!c.p.email });
    if (m.facebook_id && m.facebook_id !== fbId) fail(409, 'This email is linked to another Facebook account.');
    m.facebook_id = fbId;
    for (const k of ['first_name', 'last_name', 'profile_pic_original', 'profile_pic_thumb']) if (c.p[k] && !m[k]) m[k] = c.p[k];
    deviceFields(m, c.p);
    c.member = m; c.token = st.issueToken(m.user_id);
    return me(c, 'Logged in with Facebook');
  },
  '/v1/member/access-token-login': (c) => { deviceFields(c.member, c.p); return me(c); },
  '/v1/member/logout': (c) => { S.tokens.delete(c.token); return [null, 'Logged out']; },
  '/v1/member/forgot-password': (c) => {
    if (!validEmail(c.p.email)) fail(400, 'Please enter a valid email address.');
    if (!findByEmail(c.p.email)) fail(404, 'No account uses this email.');
    return [null, 'A password reset link was sent to your email.'];
  },
  '/v1/member/verify-old-reset-new-password': (c) => {
    if (!st.checkPassword(c.p.oldPassword, c.member.password_hash)) fail(400, 'Your current password is not correct.');
    if (c.p.newPassword != null) {
      if (c.p.newPassword.length < 6) fail(400, 'Password must be at least 6 characters.');
      c.member.password_hash = st.hashPassword(c.p.newPassword);
      return [null, 'Password changed'];
    }
    return [null, 'Password verified'];
  },
  '/v1/member/resend-verify-email': (c) => [null, c.member.is_email_verified ? 'Email already verified' : `Verification email sent to ${c.member.email}`],

  '/v1/member/update-profile': (c) => {
    const m = c.member, p = c.p;
    if (p.email != null && p.email.toLowerCase() !== String(m.email || '').toLowerCase()) {
      if (!validEmail(p.email)) fail(400, 'Please enter a valid email address.');
      if (findByEmail(p.email)) fail(409, 'An account with this email already exists.');
      m.email = p.email; m.is_email_verified = false;
    }
    for (const k of ['first_name', 'last_name', 'height_unit', 'weight_unit', 'dob', 'participant_video_visibility']) if (p[k] != null) m[k] = p[k];
    if (p.gender != null) m.gender = p.gender.toUpperCase();
    for (const k of ['height_value', 'weight_value']) if (p[k] != null) m[k] = Number(p[k]) || 0;
    for (const k of ['has_skipped_link_facebook', 'is_profile_public', 'has_skipped_membership_code', 'sensor_added']) if (p[k] != null) m[k] = bool(p[k]);
    if (c.file) {
      const id = st.newId('pic') + (c.file.ext || '.png');
      S.uploads.set(id, c.file);
      m.profile_pic_original = m.profile_pic_thumb = `${PUBLIC_URL}/uploads/${id}`;
    }
    m.updated_at = Date.now();
    return me(c, 'Profile updated');
  },
  '/v1/member/link-facebook': (c) => {
    if (!c.p.facebookId) fail(400, 'facebookId is required.');
    const other = [...S.members.values()].find((x) => x.facebook_id === c.p.facebookId && x !== c.member);
    if (other) fail(409, 'This Facebook account is linked to another member.');
    c.member.facebook_id = c.p.facebookId;
    return me(c, 'Facebook linked');
  },

  '/v1/member/gym-info': (c) => {
    const g = [...S.gyms.values()].find((x) => x.membership_code.toLowerCase() === String(c.p.membership_code || '').trim().toLowerCase());
    if (!g) fail(400, 'That studio code is not valid.');
    return [st.studioJson(g, linkOf(c.member, g.gym_id), c.member), 'Studio found'];
  },
  '/v1/member/link-gym': (c) => {
    const g = [...S.gyms.values()].find((x) => x.membership_code.toLowerCase() === String(c.p.membership_code || '').trim().toLowerCase());
    if (!g) fail(400, 'That studio code is not valid.');
    let l = linkOf(c.member, g.gym_id);
    if (!l) { l = { gym_id: g.gym_id, linked_status: g.auto_approve ? 1 : 0 }; c.member.links.push(l); }
    else if (l.linked_status !== 1) l.linked_status = g.auto_approve ? 1 : 0;
    if (c.p.location_id) { l.location_id = c.p.location_id; l.location_name = c.p.location_name || null; }
    if (l.linked_status === 1) st.addNotification(c.member.user_id, 'GYM_LINK_APPROVED', g.name, `${g.name} approved your membership.`, g);
    return me(c, l.linked_status === 1 ? `You are now a member of ${g.name}` : `Request sent to ${g.name}`);
  },
  '/v1/member/cancel-gym-link-request': (c) => {
    const l = linkOf(c.member, c.p.gym_id);
    if (!l || l.linked_status === 1) fail(400, 'There is no pending request for this studio.');
    c.member.links = c.member.links.filter((x) => x !== l);
    return me(c, 'Request cancelled');
  },
  '/v1/gym/fetch-whitelabel-gyms': (c) => [[...S.gyms.values()].map((g) => st.studioJson(g, linkOf(c.member, g.gym_id), c.member)), 'Studios'],
  '/v1/member/list-gym-locations': (c) => [needGym(c.p.gym_id).locations.map((l) => ({ ...l, gym_id: c.p.gym_id })), 'Locations'],
  '/v1/member/update-gym-location': (c) => {
    const g = needGym(c.p.gym_id);
    const l = linkOf(c.member, g.gym_id) || fail(400, 'You are not linked to this studio.');
    const loc = g.locations.find((x) => x.location_id === c.p.location_id) || fail(400, 'Unknown location.');
    l.location_id = loc.location_id; l.location_name = c.p.location_name || loc.location_name;
    return me(c, 'Location updated');
  },

  '/v1/member/dashboard/list-activities': (c) => {
    const m = c.member, gyms = gymFilter(m, c.p.gym_ids);
    const lives = [...S.activities.values()].filter((a) => a.type === 'LIVE' && gyms.includes(a.gym_id)).sort(byStart);
    const status = (a) => st.activityStatus(a);
    const pending = m.links.find((l) => l.linked_status === 0);
    return [{ // a sixth item tells the app to offer "see all" (it shows five)
      list: [],
      activityHistory: history(m, gyms).slice(0, 6).map(st.attemptActivityJson),
      ondemandActivities: [...S.activities.values()].filter((a) => a.type === 'ON_DEMAND' && gyms.includes(a.gym_id)).sort((a, b) => b.created_at - a.created_at).slice(0, 6).map((a) => st.activityJson(a, m.user_id)),
      upcomingActivities: lives.filter((a) => status(a) === 'SCHEDULED').slice(0, 6).map((a) => st.activityJson(a, m.user_id)),
      ongoingActivities: lives.filter((a) => ['IN_WAITING_ROOM', 'STARTED'].includes(status(a))).slice(0, 6).map((a) => st.activityJson(a, m.user_id)),
      bookedActivities: lives.filter((a) => ['SCHEDULED', 'IN_WAITING_ROOM', 'STARTED'].includes(status(a)) && (st.bookingOf(a.activity_id, m.user_id) || {}).status === 'BOOKED').slice(0, 6).map((a) => st.activityJson(a, m.user_id)),
      gymLinkRequested: pending ? st.studioJson(S.gyms.get(pending.gym_id), pending, m) : null,
    }, 'Dashboard'];
  },
  '/v1/rooms/list': (c) => {
    const g = needGym(c.p.gym_id);
    const rooms = (g.rooms || []).map((r) => {
      const cur = [...S.activities.values()].find((a) => a.room_id === r.room_id && ['IN_WAITING_ROOM', 'STARTED'].includes(st.activityStatus(a)));
      return { room_id: r.room_id, gym_id: g.gym_id, added_by: null, name: r.name, description: r.description || null,
        current_activity_id: cur ? cur.activity_id : null, activity_status: cur ? st.activityStatus(cur) : null };
    });
    return [{ list: page(rooms, c.p, 10) }, 'Rooms'];
  },

  '/v1/member/list-activities': (c) => [{ list: page(history(c.member, jsonList(c.p.gym_ids)).filter((s) => search(S.activities.get(s.activity_id), c.p.searchParam)), c.p).map(st.attemptActivityJson) }, 'Activity history'],
  '/v1/member/list-upcoming-activities': (c) => {
    const wanted = jsonList(c.p.activity_status) || ['SCHEDULED'];
    const list = listActivities(c, (a) => a.type === 'LIVE' && wanted.includes(st.activityStatus(a)), byStart);
    return [{ list: page(list, c.p).map((a) => st.activityJson(a, c.member.user_id)) }, 'Activities'];
  },
  '/v1/member/upcoming-activity-info': (c) => {
    const a = S.activities.get(c.p.activity_id) || S.activities.get(c.p.parent_activity_id);
    if (!a || a.cancelled) fail(422, 'This workout is no longer available.');
    if (a.password && c.p.activity_password != null && c.p.activity_password !== a.password) fail(400, 'Wrong activity password.');
    const l = linkOf(c.member, a.gym_id); // the app's deep-link handler reads the member's link to the class's studio
    return [{ list: [st.activityJson(a, c.member.user_id)], gymLinkRequested: l ? st.studioJson(S.gyms.get(a.gym_id), l, c.member) : null }, 'Activity'];
  },
  '/v1/member/list-booked-activity': (c) => {
    const list = listActivities(c, (a) => a.type === 'LIVE' && ['SCHEDULED', 'IN_WAITING_ROOM', 'STARTED'].includes(st.activityStatus(a))
      && ['BOOKED', 'LEFT'].includes((st.bookingOf(a.activity_id, c.member.user_id) || {}).status), byStart);
    return [{ list: page(list, c.p).map((a) => st.activityJson(a, c.member.user_id)) }, 'Booked activities'];
  },
  '/v1/member/book-scheduled-activity': (c) => {
    const m = c.member, a = needActivity(c.p.activity_id);
    const status = st.activityStatus(a);
    if (a.type !== 'LIVE' || ['ENDED', 'CANCELLED'].includes(status)) fail(422, 'This workout is no longer available.');
    const g = S.gyms.get(a.gym_id);
    const key = `${a.activity_id}|${m.user_id}`;
    const b = S.bookings.get(key);
    if (b && b.status !== 'CANCELLED') return [bookingCounts(a), `You are already booked for ${a.name}.`];
    if ((a.class_capacity || 0) > 0 && st.bookedCount(a.activity_id) >= a.class_capacity) fail(400, `${a.name} is full.`);
    let creditId = null;
    if (g.add_on_id === 2) {
      const l = linkOf(m, g.gym_id);
      if (!l || !g.third_party_accounts.has(String(m.email).toLowerCase())) fail(428, `Create your ${g.name} account to book this class.`, { site_url: siteUrl(g) });
      if (!l.mt_token) return [{ ...bookingCounts(a), ...mtRedirect(m, g, a.activity_id) }, 'Sign in to book'];
      if (!c.p.credit_id) {
        const credits = usableCredits(m, g.gym_id);
        if (!credits.length) fail(400, `You have no credits left at ${g.name}.`);
        return [{ ...bookingCounts(a), member_credits: credits }, 'Choose a credit'];
      }
      const credit = S.credits.find((x) => x.id === c.p.credit_id && x.user_id === m.user_id && x.gym_id === g.gym_id);
      if (!credit || Date.now() > credit.expiration || credit.credits_used >= credit.credits_total) fail(400, 'That credit can not be used.');
      credit.credits_used += 1; creditId = credit.id;
    }
    S.bookings.set(key, { activity_id: a.activity_id, user_id: m.user_id, status: 'BOOKED', credit_id: creditId });
    return [bookingCounts(a), `You're booked for ${a.name}.`];
  },
  '/v1/member/cancel-booked-activity': (c) => {
    const a = needActivity(c.p.activity_id);
    if (a.cancelled || st.activityStatus(a) === 'ENDED') fail(422, 'This workout is no longer available.');
    const b = st.bookingOf(a.activity_id, c.member.user_id);
    if (!b || !['BOOKED', 'LEFT'].includes(b.status)) fail(400, 'You have no booking for this class.');
    const lateMin = S.gyms.get(a.gym_id).late_cancel_minutes || 0;
    const late = lateMin > 0 && a.start - Date.now() < lateMin * MIN;
    if (late && !bool(c.p.is_penalty_checked)) fail(406, `Cancelling less than ${lateMin} minutes before the class is a late cancel and a penalty applies. Cancel anyway?`);
    const credit = b.credit_id && S.credits.find((x) => x.id === b.credit_id);
    if (credit && !late) credit.credits_used = Math.max(0, credit.credits_used - 1);
    b.status = 'CANCELLED'; b.penalty = late;
    return [bookingCounts(a), late ? 'Booking cancelled; the late-cancel penalty applies.' : 'Booking cancelled.'];
  },

  '/v3/member/join-activity': (c) => {
    const m = c.member, a = needActivity(c.p.activity_id);
    if (a.type !== 'LIVE') fail(400, 'On-demand workouts are started, not joined.');
    let status = st.activityStatus(a);
    if (status === 'ENDED' || status === 'CANCELLED') fail(422, `${a.name} has ${status === 'ENDED' ? 'ended' : 'been cancelled'}.`);
    if (status === 'SCHEDULED') fail(400, `The waiting room for ${a.name} opens ${S.appVersion.waiting_room_open_before_minutes} minutes before the start.`);
    const key = `${a.activity_id}|${m.user_id}`;
    const b = S.bookings.get(key);
    if (S.gyms.get(a.gym_id).add_on_id === 2 && (!b || b.status === 'CANCELLED')) fail(400, 'Book this class before joining.');
    if ((!b || b.status === 'CANCELLED') && (a.class_capacity || 0) > 0 && st.bookedCount(a.activity_id) >= a.class_capacity) fail(400, `${a.name} is full.`);
    if (status === 'IN_WAITING_ROOM' && START_AFTER_JOIN_SECONDS != null) {
      a.start = Math.min(a.start, Date.now() + START_AFTER_JOIN_SECONDS * 1000);
      a.end = a.start + a.duration_in_minutes * MIN;
    }
    const sStatus = status === 'STARTED' ? 'STARTED' : 'WAITING';
    let s = st.liveSessionOf(a.activity_id, m.user_id);
    const rejoin = !!s;
    if (!s) {
      s = { id: st.newId('sess'), activity_id: a.activity_id, user_id: m.user_id, samples: [], streamed: false, video_stream: false, left_at: null, ended_at: null };
      S.sessions.set(s.id, s);
    }
    Object.assign(s, { status: sStatus, started_at: s.started_at || Date.now(), ended_at: null, left_at: null, visibility: m.participant_video_visibility || 'ALL' });
    S.bookings.set(key, { ...(b || { activity_id: a.activity_id, user_id: m.user_id, credit_id: null }), status: sStatus });
    live.emitRoom(a.activity_id, 'new_user', st.activityUserJson(s));
    const users = st.sessionsOf(a.activity_id).filter(st.isActive).map((x) => st.activityUserJson(x));
    return [joinJson(a, s, { usersInActivity: users,
      new_user: { is_updated: rejoin, started_at: fmt(s.started_at), user_activity_session_id: s.id, action: rejoin ? 'REJOINED' : 'JOINED' } }), `Joined ${a.name}`];
  },
  '/v1/activity/sync': (c) => {
    const a = needActivity(c.p.activity_id);
    const shown = jsonList(c.p.user_ids);
    const all = st.sessionsOf(a.activity_id);
    return [{
      newUsersJoined: all.filter((s) => st.isActive(s) && (!shown || !shown.includes(s.user_id))).map((s) => st.activityUserJson(s)),
      usersThatLeft: all.filter((s) => !st.isActive(s) && (!shown || shown.includes(s.user_id))).map((s) => st.activityUserJson(s)),
      activityInfo: live.activityInfo(a),
    }, 'Synced'];
  },
  '/v1/member/leave-activity': (c) => {
    const s = S.sessions.get(c.p.user_activity_session_id);
    if (!s || s.user_id !== c.member.user_id) fail(404, 'Workout session not found.');
    if (st.isActive(s)) {
      const now = Date.now();
      s.status = S.activities.get(s.activity_id).type === 'LIVE' ? 'LEFT' : 'ENDED';
      s.left_at = now; s.ended_at = now; s.video_stream = false;
      const b = st.bookingOf(s.activity_id, s.user_id);
      if (b) b.status = 'LEFT';
      live.emitRoom(s.activity_id, 'user_left', { user_id: s.user_id });
    }
    return [null, 'You left the workout'];
  },
  '/v1/member/activity-summary': (c) => {
    const a = needActivity(c.p.activity_id);
    const s = S.sessions.get(c.p.user_activity_session_id);
    if (!s || s.activity_id !== a.activity_id) fail(404, 'Workout session not found.');
    const coach = S.coaches.get(a.created_by) || {}, aj = st.activityJson(a, s.user_id);
    const done = st.ranked(a.activity_id, (x) => x.status !== 'CANCELLED').map((x) => x.st);
    const mean = (xs) => (xs.length ? st.round(xs.reduce((t, x) => t + x, 0) / xs.length) : 0);
    const users = st.ranked(a.activity_id).map(({ s: x }) => st.activityUserJson(x));
    return [{
      class_summary: { avg_of_max_heart_rate_percent: mean(done.map((x) => x.avg_pct)), max_of_max_heart_rate_percent: done.length ? Math.max(...done.map((x) => x.max_pct)) : 0,
        min_of_max_heart_rate_percent: done.length ? Math.min(...done.map((x) => x.min_pct)) : 0, avg_calories_burnt: mean(done.map((x) => x.calories_burnt)),
        activity_status: a.type === 'LIVE' ? st.activityStatus(a) : 'ENDED', started_at: a.type === 'LIVE' ? fmt(a.start) : fmt(s.started_at),
        ended_at: a.type === 'LIVE' ? fmt(a.end) : fmt(s.ended_at), name: a.name, room_name: aj.room_name, room_id: aj.room_id,
        activity_logo_thumb: aj.activity_logo_thumb, first_name: coach.first_name || null, last_name: coach.last_name || null, gym_name: aj.gym_name,
        profile_pic_thumb: coach.profile_pic_thumb || null, activity_types: a.activity_types || [] },
      user_summary: st.summaryJson(s),
      usersInActivity: users,
      clubbedUsers: st.bestAttempts(a.activity_id).map(({ s: x }) => st.activityUserJson(x)),
    }, 'Summary'];
  },

  '/v1/activity/get-ondemand-activities': (c) => {
    const list = listActivities(c, (a) => a.type === 'ON_DEMAND' && (!c.p.coach_user_id || a.created_by === c.p.coach_user_id), (x, y) => y.created_at - x.created_at);
    return [{ list: page(list, c.p).map((a) => st.activityJson(a, c.member.user_id)) }, 'On-demand workouts'];
  },
  '/v1/member/list-activity-attempts': (c) => {
    const a = needActivity(c.p.activity_id);
    const mine = history(c.member).filter((s) => s.activity_id === a.activity_id);
    return [{ list: page(mine, c.p, 10).map(st.summaryJson), activityInfo: st.activityJson(a, c.member.user_id) }, 'Attempts'];
  },
  '/v1/activity/start-ondemand': (c) => {
    const m = c.member, a = needActivity(c.p.activity_id);
    if (a.type !== 'ON_DEMAND') fail(400, 'Not an on-demand workout.');
    if (!approvedGymIds(m).includes(a.gym_id)) fail(403, 'Join this studio to play its workouts.');
    const s = { id: st.newId('sess'), activity_id: a.activity_id, user_id: m.user_id, status: 'STARTED', started_at: Date.now(), ended_at: null,
      left_at: null, samples: [], streamed: bool(c.p.is_streamed_ondemand_attempt), video_stream: false, visibility: m.participant_video_visibility || 'ALL',
      duration_in_ms: Number(c.p.duration_in_ms) || a.duration_in_minutes * MIN };
    S.sessions.set(s.id, s);
    const others = st.bestAttempts(a.activity_id).filter(({ s: x }) => x.user_id !== m.user_id).map(({ s: x }) => st.activityUserJson(x));
    return [joinJson(a, s, { usersInActivity: others,
      new_user: { is_updated: false, started_at: fmt(s.started_at), user_activity_session_id: s.id, action: 'STARTED' } }), `Started ${a.name}`];
  },
  '/v1/activity/end-ondemand': (c) => {
    const a = needActivity(c.p.activity_id);
    const s = S.sessions.get(c.p.user_activity_session_id);
    if (!s || s.user_id !== c.member.user_id || s.activity_id !== a.activity_id) fail(404, 'Workout session not found.');
    if (!st.isActive(s)) return [null, 'Workout already ended'];
    const secs = (Date.now() - s.started_at) / 1000;
    if (secs < (a.minimum_duration_threshold || 0)) {
      S.sessions.delete(s.id); // not counted
      fail(425, `Workouts shorter than ${a.minimum_duration_threshold} seconds are not saved.`);
    }
    s.status = 'ENDED'; s.ended_at = Date.now();
    return [null, 'Workout saved'];
  },

  '/v1/member/get-unread-notifications-count': (c) => {
    const since = c.p.today_start_datetime ? st.parseUtc(c.p.today_start_datetime) : null;
    const n = S.notifications.filter((x) => x.user_id === c.member.user_id && !x.read_at && (!since || x.created_at >= since)).length;
    return [{ notification_count: n }, 'Count'];
  },
  '/v1/member/list-notifications': (c) => {
    const list = S.notifications.filter((x) => x.user_id === c.member.user_id).sort((a, b) => b.created_at - a.created_at);
    return [{ list: page(list, c.p, 50).map(({ user_id, ...n }) => ({ ...n, created_at: fmt(n.created_at), read_at: fmt(n.read_at) })) }, 'Notifications'];
  },
  '/v1/member/read-notification': (c) => {
    const n = S.notifications.find((x) => x.notification_id === c.p.notification_id && x.user_id === c.member.user_id) || fail(404, 'Notification not found.');
    n.read_at = n.read_at || Date.now();
    return [null, 'Marked as read'];
  },
  '/v1/member/clear-notifications': (c) => {
    S.notifications = S.notifications.filter((x) => x.user_id !== c.member.user_id || (c.p.notification_id && x.notification_id !== c.p.notification_id));
    return [null, 'Cleared'];
  },

  '/v1/member/check-user-on-third-party': (c) => {
    const g = needGym(c.p.gym_id);
    if (g.add_on_id !== 2) return me(c);
    if (!g.third_party_accounts.has(String(c.member.email).toLowerCase())) fail(428, `Create your ${g.name} account to continue.`, { site_url: siteUrl(g) });
    const l = linkOf(c.member, g.gym_id);
    if (l) l.third_party_user_id = l.third_party_user_id || st.newId('mt');
    return me(c, 'Account found');
  },
  '/v1/member/fetch-mt-location': (c) => [needGym(c.p.gym_id).locations.map((l) => ({ id: l.location_id, attributes: { name: l.location_name } })), 'Locations'],
  '/v1/member/signup-on-mt': (c) => {
    const g = needGym(c.p.gym_id);
    if (!validEmail(c.p.email)) fail(400, 'Please enter a valid email address.');
    if (!c.p.password || c.p.password.length < 6) fail(400, 'Password must be at least 6 characters.');
    g.third_party_accounts.add(c.p.email.toLowerCase());
    let l = linkOf(c.member, g.gym_id);
    if (!l) { l = { gym_id: g.gym_id, linked_status: g.auto_approve ? 1 : 0 }; c.member.links.push(l); }
    l.third_party_user_id = st.newId('mt');
    const loc = g.locations.find((x) => x.location_id === c.p.location_id);
    if (loc) { l.location_id = loc.location_id; l.location_name = loc.location_name; }
    return me(c, `Your ${g.name} account is ready`);
  },
  '/v1/member/mt-login': (c) => [mtRedirect(c.member, needGym(c.p.gym_id)), 'Sign in'],
  '/v1/member/generate-mt-access-token-and-fetch-credits': (c) => {
    const g = needGym(c.p.gym_id);
    const code = S.mtCodes.get(c.p.authorization_code);
    if (!code || code.user_id !== c.member.user_id || code.gym_id !== g.gym_id || code.state !== c.p.state) fail(400, 'Sign-in with the studio failed, please try again.');
    S.mtCodes.delete(c.p.authorization_code);
    let l = linkOf(c.member, g.gym_id);
    if (!l) { l = { gym_id: g.gym_id, linked_status: 1 }; c.member.links.push(l); }
    l.mt_token = st.newId('mttok');
    l.third_party_user_id = l.third_party_user_id || st.newId('mt');
    const [user] = me(c);
    return [{ ...user, member_credits: bool(c.p.is_credit_required) ? usableCredits(c.member, g.gym_id) : [] }, 'Signed in'];
  },
};

module.exports = { H, open, Fail, fail };
