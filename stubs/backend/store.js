// Stand-in for the app's backend: in-memory state (seeded from seed.json), password and token
// handling, and the JSON shapes the app reads (UserData, Studio, ActivityData, ActivityUsers,
// UserActivitySummary) computed from stored heart-rate samples.
'use strict';
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const PORT = Number(process.env.PORT || 3100);
const PUBLIC_URL = (process.env.PUBLIC_URL || `http://localhost:${PORT}`).replace(/\/+$/, '');
const SEED_FILE = process.env.SEED_FILE || path.join(__dirname, 'seed.json');
const MIN = 60000;

const fmt = (ms) => (ms == null ? null : new Date(ms).toISOString().slice(0, 19));
const parseUtc = (s) => { const t = Date.parse(/[zZ]|[+-]\d\d:?\d\d$/.test(s) ? s : s + 'Z'); return isNaN(t) ? null : t; };
const round = (x, d = 2) => (x == null || isNaN(x) ? 0 : Math.round(x * 10 ** d) / 10 ** d);
const newId = (prefix) => `${prefix}-${crypto.randomBytes(6).toString('hex')}`;
const media = (name) => `${PUBLIC_URL}/media/${name}`;

function hashPassword(pw) {
  const salt = crypto.randomBytes(8).toString('hex');
  return `${salt}:${crypto.scryptSync(pw, salt, 32).toString('hex')}`;
}
function checkPassword(pw, stored) {
  if (!stored || pw == null) return false;
  const [salt, hash] = stored.split(':');
  const got = crypto.scryptSync(String(pw), salt, 32);
  return crypto.timingSafeEqual(got, Buffer.from(hash, 'hex'));
}

const S = {}; // the whole state

function load() {
  const seed = JSON.parse(fs.readFileSync(SEED_FILE, 'utf8'));
  const now = Date.now();
  const wr = Number(process.env.WAITING_ROOM_MINUTES || seed.app_version.waiting_room_open_before_minutes || 30);
  Object.keys(S).forEach((k) => delete S[k]);
  Object.assign(S, {
    appVersion: { ...seed.app_version, waiting_room_open_before_minutes: wr },
    gyms: new Map(), coaches: new Map(), members: new Map(), tokens: new Map(), activities: new Map(),
    bookings: new Map(), credits: [], sessions: new Map(), notifications: [], uploads: new Map(), mtCodes: new Map(), webPreview: [],
  });
  for (const g of seed.gyms) {
    S.gyms.set(g.gym_id, { ...g, logo: media('placeholder.png'), site_url: g.site_path ? PUBLIC_URL + g.site_path : null,
      third_party_accounts: new Set(g.third_party_accounts || []) });
  }
  for (const c of seed.coaches) S.coaches.set(c.user_id, { profile_pic_thumb: media('placeholder.png'), ...c });
  for (const m of seed.members) {
    const { password, gyms, ...rest } = m;
    S.members.set(m.user_id, {
      facebook_id: null, gender: null, dob: null, height_unit: 'CMs', height_value: 0, weight_unit: 'Kg', weight_value: 0,
      profile_pic_original: null, profile_pic_thumb: null, sensor_added: false, has_skipped_membership_code: false,
      has_skipped_link_facebook: false, is_profile_public: true, participant_video_visibility: 'ALL', is_email_verified: false,
      ...rest, password_hash: password ? hashPassword(password) : null,
      links: (gyms || []).map((l) => ({ ...l })), created_at: now, updated_at: now,
    });
  }
  for (const a of seed.activities) {
    const start = a.type === 'LIVE' ? now + a.start_in_minutes * MIN : null;
    S.activities.set(a.activity_id, {
      ...a, start, end: start == null ? null : start + a.duration_in_minutes * MIN, cancelled: false,
      created_at: now + (a.published_in_minutes || -10080) * MIN, lastStatus: null,
      minimum_duration_threshold: process.env.MIN_DURATION_SECONDS != null ? Number(process.env.MIN_DURATION_SECONDS) : (a.minimum_duration_threshold || 0),
    });
  }
  for (const b of seed.bookings) S.bookings.set(`${b.activity_id}|${b.user_id}`, { ...b, status: 'BOOKED', credit_id: null });
  for (const c of seed.credits) {
    S.credits.push({ ...c, expiration: now + c.expires_in_days * 1440 * MIN });
  }
  for (const s of seed.sessions) {
    const started = now + s.started_in_minutes * MIN;
    const member = S.members.get(s.user_id);
    const maxHr = 220 - ageOf(member);
    const samples = s.samples.map(([hr, cal], i) => ({ ts: started + (i + 1) * MIN, hr, cal, pct: round((hr / maxHr) * 100) }));
    S.sessions.set(s.user_activity_session_id, {
      id: s.user_activity_session_id, activity_id: s.activity_id, user_id: s.user_id, status: 'ENDED', started_at: started,
      ended_at: started + s.samples.length * MIN, left_at: null, samples, streamed: !!s.streamed, video_stream: false,
      visibility: member.participant_video_visibility || 'ALL',
    });
  }
  for (const n of seed.notifications) addNotification(n.user_id, n.notification_type, n.title, n.message, { gym_id: n.gym_id });
}

function ageOf(member) {
  const dob = member && member.dob ? parseUtc(member.dob) : null;
  if (!dob) return 30;
  return Math.max(10, Math.floor((Date.now() - dob) / (365.25 * 1440 * MIN)));
}

function issueToken(userId) {
  const token = crypto.randomBytes(24).toString('hex');
  S.tokens.set(token, userId);
  return token;
}

function addNotification(userId, type, title, message, data = {}) {
  S.notifications.push({ notification_id: newId('ntf'), user_id: userId, notification_type: type, title, message,
    created_at: Date.now(), read_at: null, notification_data: { gym_id: data.gym_id || null, activity_id: data.activity_id || null } });
}

// ---- activity state (driven by the clock; live.js moves it and emits the events) ----
function activityStatus(a, now = Date.now()) {
  if (a.type !== 'LIVE') return null;
  if (a.cancelled) return 'CANCELLED';
  if (now >= a.end) return 'ENDED';
  if (now >= a.start) return 'STARTED';
  if (now >= a.start - S.appVersion.waiting_room_open_before_minutes * MIN) return 'IN_WAITING_ROOM';
  return 'SCHEDULED';
}

const sessionsOf = (activityId) => [...S.sessions.values()].filter((s) => s.activity_id === activityId);
const liveSessionOf = (activityId, userId) => sessionsOf(activityId).find((s) => s.user_id === userId);
const isActive = (s) => s.status === 'WAITING' || s.status === 'STARTED';
const bookingOf = (activityId, userId) => S.bookings.get(`${activityId}|${userId}`);
const bookedCount = (activityId) => [...S.bookings.values()].filter((b) => b.activity_id === activityId && b.status !== 'CANCELLED').length;

// ---- stats from heart-rate samples ----
function stats(s) {
  const hrs = s.samples.map((x) => x.hr).filter((h) => h > 0);
  const pcts = s.samples.map((x) => x.pct).filter((p) => p > 0);
  const avg = (xs) => (xs.length ? xs.reduce((a, b) => a + b, 0) / xs.length : 0);
  const last = s.samples[s.samples.length - 1];
  return {
    calories_burnt: round(Math.max(s.last_calories || 0, s.samples.reduce((m, x) => Math.max(m, x.cal || 0), 0)), 4),
    current_heart_rate: last ? last.hr : 0,
    avg_heart_rate: round(avg(hrs)), max_heart_rate: hrs.length ? Math.max(...hrs) : 0, min_heart_rate: hrs.length ? Math.min(...hrs) : 0,
    avg_pct: round(avg(pcts)), max_pct: pcts.length ? Math.max(...pcts) : 0, min_pct: pcts.length ? Math.min(...pcts) : 0,
  };
}

// ranked sessions of an activity, highest calories first
function ranked(activityId, filter = () => true) {
  return sessionsOf(activityId).filter(filter).map((s) => ({ s, st: stats(s) }))
    .sort((a, b) => b.st.calories_burnt - a.st.calories_burnt || a.s.started_at - b.s.started_at);
}
function rankOf(session) {
  const list = ranked(session.activity_id, (x) => x.status !== 'CANCELLED');
  return list.findIndex((x) => x.s.id === session.id) + 1;
}
function bestAttempts(activityId) { // one (best) attempt per user, ranked
  const seen = new Set();
  return ranked(activityId, (x) => x.status === 'ENDED' || x.status === 'LEFT').filter(({ s }) => !seen.has(s.user_id) && seen.add(s.user_id));
}
function isBest(session) {
  const mine = ranked(session.activity_id, (x) => x.user_id === session.user_id && (x.status === 'ENDED' || x.status === 'LEFT'));
  return mine.length > 0 && mine[0].s.id === session.id;
}

// ---- response shapes ----
function studioJson(g, link, member) {
  const mine = member ? [...S.sessions.values()].filter((s) => s.user_id === member.user_id && S.activities.get(s.activity_id).gym_id === g.gym_id && !isActive(s)) : [];
  return {
    gym_id: g.gym_id, name: g.name, logo_original: g.logo, logo_thumb: g.logo, street: g.street || null, suite_number: g.suite_number || null,
    city: g.city || null, state: g.state || null, state_code: g.state_code || null, country: g.country || null, zip_code: g.zip_code || null,
    membership_code: g.membership_code, description: g.description || null, site_id: g.site_id || null, site_url: g.site_url, app_id: null,
    add_on_id: g.add_on_id || null, add_on_status: g.add_on_status || null, is_location_enabled: !!g.is_location_enabled,
    linked_status: link ? link.linked_status : null, location_id: link ? link.location_id || null : null,
    location_name: link ? link.location_name || null : null, third_party_user_id: link ? link.third_party_user_id || null : null,
    third_party_authentication: link && link.mt_token ? { access_token: link.mt_token } : null,
    removal_comment: null, rejection_comment: link ? link.rejection_comment || null : null,
    number_of_calories_burnt: round(mine.reduce((t, s) => t + stats(s).calories_burnt, 0)), number_of_activities_done: mine.length,
  };
}

function userJson(m, token) {
  const done = [...S.sessions.values()].filter((s) => s.user_id === m.user_id && (s.status === 'ENDED' || s.status === 'LEFT'));
  const gyms = m.links.map((l) => studioJson(S.gyms.get(l.gym_id), l, m));
  const step = !m.email || !m.weight_value ? 'USER_INFO' : !m.is_email_verified ? 'EMAIL_VERIFICATION'
    : gyms.length < 2 && !m.has_skipped_membership_code ? 'MEMBERSHIP_CODE' : !m.sensor_added ? 'SENSOR' : 'COMPLETED';
  return {
    user_id: m.user_id, first_name: m.first_name || null, last_name: m.last_name || null, email: m.email || null,
    password: m.password_hash ? '********' : null, dob: m.dob, facebook_id: m.facebook_id, gender: m.gender,
    height_unit: m.height_unit, height_value: Number(m.height_value) || 0, weight_unit: m.weight_unit, weight_value: Number(m.weight_value) || 0,
    profile_pic_original: m.profile_pic_original, profile_pic_thumb: m.profile_pic_thumb, member_profile_step: step,
    sensor_added: !!m.sensor_added, has_skipped_membership_code: !!m.has_skipped_membership_code,
    has_skipped_link_facebook: !!m.has_skipped_link_facebook, is_profile_public: m.is_profile_public !== false,
    created_at: fmt(m.created_at), updated_at: fmt(m.updated_at),
    total_calories_burnt: round(done.reduce((t, s) => t + stats(s).calories_burnt, 0)), total_activities_as_member: done.length,
    access_token: token, participant_video_visibility: m.participant_video_visibility, is_email_verified: !!m.is_email_verified, gyms,
  };
}

function coachPlaybackUrl(a) {
  return a.type === 'ON_DEMAND' ? media(a.video || 'coach.mp4') : a.stream_ended ? null : `${PUBLIC_URL}/media/live/coach.m3u8`;
}

function activityJson(a, userId) {
  const g = S.gyms.get(a.gym_id) || {};
  const c = S.coaches.get(a.created_by) || {};
  const room = (g.rooms || []).find((r) => r.room_id === a.room_id);
  const status = activityStatus(a);
  const mySession = userId ? liveSessionOf(a.activity_id, userId) : null;
  const booking = userId ? bookingOf(a.activity_id, userId) : null;
  const ended = ranked(a.activity_id, (s) => s.status === 'ENDED' || s.status === 'LEFT').map((x) => x.st);
  const agg = (key, fn) => (ended.length ? String(round(fn(ended.map((x) => x[key])))) : null);
  const mean = (xs) => xs.reduce((t, x) => t + x, 0) / xs.length;
  const od = a.type === 'ON_DEMAND';
  return {
    activity_id: a.activity_id, name: a.name, description: a.description || null, coach_notes: a.coach_notes || null,
    activity_status: status, user_status_in_activity: od ? null : (mySession ? mySession.status : booking ? booking.status : null),
    start_datetime: fmt(a.start), end_datetime: fmt(a.end), duration_in_minutes: a.duration_in_minutes,
    activity_started_at: status === 'STARTED' || status === 'ENDED' ? fmt(a.start) : null, activity_ended_at: status === 'ENDED' ? fmt(a.end) : null,
    gym_id: a.gym_id, gym_name: g.name || null, logo_thumb: g.logo || null, logo_original: g.logo || null,
    created_by: a.created_by, first_name: c.first_name || null, last_name: c.last_name || null, profile_pic_thumb: c.profile_pic_thumb || null,
    activity_logo_thumb: media('placeholder.png'), activity_logo_original: media('placeholder.png'), activity_types: a.activity_types || [],
    equipments_required: a.equipments_required || [], privacy_setting: a.privacy_setting || 'PUBLIC', parent_activity_id: null,
    room_id: a.room_id || null, room_name: room ? room.name : null, users_in_activity: sessionsOf(a.activity_id).filter(isActive).length,
    is_published: true, is_new: od && Date.now() - a.created_at < 7 * 1440 * MIN, created_at: fmt(a.created_at),
    avg_calories_burnt: agg('calories_burnt', mean), max_calories_burnt: agg('calories_burnt', (x) => Math.max(...x)),
    min_calories_burnt: agg('calories_burnt', (x) => Math.min(...x)), avg_of_max_heart_rate_percent: agg('avg_pct', mean),
    max_of_max_heart_rate_percent: agg('max_pct', (x) => Math.max(...x)), min_of_max_heart_rate_percent: agg('min_pct', (x) => Math.min(...x)),
    playback_url: od ? coachPlaybackUrl(a) : null, ondemand_videos: od ? [coachPlaybackUrl(a)] : null,
    stream_key_arn: null, livestream_started_at: !od && (status === 'STARTED') ? fmt(a.start) : null,
    add_on_id: g.add_on_id || null, mt_class_id: a.mt_class_id || null, mb_class_id: null, site_id: g.site_id || null, site_url: g.site_url || null,
    class_capacity: a.class_capacity || 0, class_total_booked: od ? 0 : bookedCount(a.activity_id),
    total_activities_as_coach: [...S.activities.values()].filter((x) => x.created_by === a.created_by && x.type === 'LIVE' && activityStatus(x) === 'ENDED').length,
    number_of_ondemand_videos_published: [...S.activities.values()].filter((x) => x.created_by === a.created_by && x.type === 'ON_DEMAND').length,
  };
}

// one history row: the activity with this attempt's numbers
function attemptActivityJson(s) {
  const st = stats(s);
  return { ...activityJson(S.activities.get(s.activity_id), s.user_id), user_status_in_activity: s.status, user_activity_session_id: s.id,
    calories_burnt: st.calories_burnt, rank: rankOf(s), started_at: fmt(s.started_at), ended_at: fmt(s.ended_at), left_at: fmt(s.left_at),
    last_attempt_at: fmt(s.started_at), avg_of_max_heart_rate_percent: String(st.avg_pct), max_of_max_heart_rate_percent: String(st.max_pct),
    min_of_max_heart_rate_percent: String(st.min_pct) };
}

function activityUserJson(s, extra = {}) {
  const m = S.members.get(s.user_id) || {};
  const st = stats(s);
  return { user_id: s.user_id, first_name: m.first_name || null, last_name: m.last_name || null, profile_pic_thumb: m.profile_pic_thumb || null,
    activity_id: s.activity_id, avg_heart_rate: st.avg_heart_rate, user_status_in_activity: s.status, user_activity_session_id: s.id,
    calories_burnt: st.calories_burnt, age: ageOf(m), rank: rankOf(s), video_stream: !!s.video_stream,
    ant_media_recording: s.streamed && !isActive(s) ? media('member.mp4') : null,
    total_attempts_yet: sessionsOf(s.activity_id).filter((x) => x.user_id === s.user_id).length, is_best_attempt: isBest(s),
    participant_video_visibility_in_attempt: s.visibility, ...extra };
}

function summaryJson(s) {
  const st = stats(s);
  const end = s.ended_at || Date.now();
  const buckets = new Map();
  for (const x of s.samples) {
    const slot = fmt(Math.floor(x.ts / MIN) * MIN);
    if (!buckets.has(slot)) buckets.set(slot, []);
    if (x.hr > 0) buckets.get(slot).push(x.hr);
  }
  return { user_activity_session_id: s.id, activity_id: s.activity_id, duration_in_minutes: round((end - s.started_at) / MIN),
    max_heart_rate: st.max_heart_rate, avg_heart_rate: st.avg_heart_rate, min_heart_rate: st.min_heart_rate, calories_burnt: st.calories_burnt,
    started_at: fmt(s.started_at), ended_at: fmt(end), avg_of_max_heart_rate_percent: st.avg_pct, max_of_max_heart_rate_percent: st.max_pct,
    min_of_max_heart_rate_percent: st.min_pct, orange_theory_graph: null, is_best_attempt: isBest(s), rank: rankOf(s),
    heart_rate_graph: [...buckets].filter(([, v]) => v.length).map(([slot, v]) => ({ one_min_time_slot: slot, avg_heart_rate: round(v.reduce((a, b) => a + b, 0) / v.length) })) };
}

module.exports = { S, PORT, PUBLIC_URL, MIN, fmt, parseUtc, round, newId, media, load, hashPassword, checkPassword, issueToken, addNotification,
  ageOf, activityStatus, sessionsOf, liveSessionOf, isActive, bookingOf, bookedCount, stats, ranked, rankOf, bestAttempts, isBest,
  studioJson, userJson, activityJson, attemptActivityJson, activityUserJson, summaryJson, coachPlaybackUrl };
