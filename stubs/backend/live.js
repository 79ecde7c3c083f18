// Stand-in for the app's backend: socket.io 2.x (Engine.IO 3) side of live workouts, and the clock
// that moves live activities SCHEDULED -> IN_WAITING_ROOM -> STARTED -> ENDED and tells the room.
// No coach app exists, so this file also plays the coach (stream start/end, chat replies).
'use strict';
const socketIo = require('socket.io');
const st = require('./store');
const { S, parseUtc, round } = st;

const END_AFTER_START_SECONDS = process.env.END_AFTER_START_SECONDS ? Number(process.env.END_AFTER_START_SECONDS) : null;
let io = null;

const room = (activityId) => `activity:${activityId}`;
const emitRoom = (activityId, event, payload, exceptSocket) =>
  io && (exceptSocket ? exceptSocket.to(room(activityId)) : io.to(room(activityId))).emit(event, payload);

function activityInfo(a) {
  const status = st.activityStatus(a);
  return { activity_status: status, playbackUrl: status === 'STARTED' ? st.coachPlaybackUrl(a) : null,
    minimum_duration_threshold: a.minimum_duration_threshold };
}

// Runs every TICK_MS and after any change of times: emits what happened since the last look.
function tick() {
  const now = Date.now();
  for (const a of S.activities.values()) {
    if (a.type !== 'LIVE') continue;
    let status = st.activityStatus(a, now);
    if (status === a.lastStatus) continue;
    const prev = a.lastStatus;
    a.lastStatus = status;
    if (prev === null) continue; // first look after (re)load: no events for the past
    const bookedUsers = [...S.bookings.values()].filter((b) => b.activity_id === a.activity_id && b.status !== 'CANCELLED').map((b) => b.user_id);
    if (status === 'IN_WAITING_ROOM') {
      bookedUsers.forEach((u) => st.addNotification(u, 'ACTIVITY_ABOUT_TO_START', a.name, `${a.name} opens its waiting room now.`, a));
    }
    if (status === 'STARTED' || (status === 'ENDED' && prev !== 'STARTED' && prev !== 'CANCELLED')) {
      if (END_AFTER_START_SECONDS != null && status === 'STARTED') a.end = Math.min(a.end, now + END_AFTER_START_SECONDS * 1000);
      for (const s of st.sessionsOf(a.activity_id)) if (s.status === 'WAITING') { s.status = 'STARTED'; s.started_at = now; }
      for (const b of S.bookings.values()) if (b.activity_id === a.activity_id && b.status === 'WAITING') b.status = 'STARTED';
      emitRoom(a.activity_id, 'activity_started', { activity_status: 'STARTED' });
      emitRoom(a.activity_id, 'live_stream_started', { ...activityInfo(a), activity_status: 'STARTED', playbackUrl: st.coachPlaybackUrl(a) });
      if (status === 'STARTED') continue;
    }
    if (status === 'ENDED' || status === 'CANCELLED') {
      for (const s of st.sessionsOf(a.activity_id)) {
        if (!st.isActive(s)) continue;
        s.status = 'ENDED'; s.ended_at = Math.min(now, a.end);
        const b = st.bookingOf(a.activity_id, s.user_id);
        if (b) b.status = 'ENDED';
        st.addNotification(s.user_id, status === 'ENDED' ? 'ACTIVITY_ENDED' : 'ACTIVITY_CANCELLED', a.name,
          status === 'ENDED' ? `${a.name} has ended. Your summary is ready.` : `${a.name} was cancelled.`, a);
      }
      if (status === 'CANCELLED') bookedUsers.forEach((u) => st.addNotification(u, 'ACTIVITY_CANCELLED', a.name, `${a.name} was cancelled.`, a));
      emitRoom(a.activity_id, 'live_stream_ended', {});
      emitRoom(a.activity_id, 'activity_ended', { ...activityInfo(a), activity_status: 'ENDED', playbackUrl: null });
    }
  }
}

const parse = (d) => { if (typeof d === 'string') { try { return JSON.parse(d); } catch (e) { return {}; } } return d || {}; };

function attach(server) {
  io = socketIo(server, { transports: ['websocket', 'polling'], serveClient: false });
  io.use((socket, next) => {
    let t = socket.handshake.query.access_token;
    if (Array.isArray(t)) t = t.find(Boolean);
    const userId = t && S.tokens.get(t);
    if (!userId || !S.members.has(userId)) return next(new Error('unauthorized'));
    socket.userId = userId;
    next();
  });
  io.on('connection', (socket) => {
    const me = () => S.members.get(socket.userId) || {};
    const ack = (fn, ...args) => typeof fn === 'function' && fn(...args);
    const mySession = (d) => {
      const s = S.sessions.get(d.user_activity_session_id);
      return s && s.user_id === socket.userId ? s : null;
    };

    socket.on('subscribe_activity', (d, fn) => {
      d = parse(d);
      const a = S.activities.get(d.activity_id);
      if (a) socket.join(room(a.activity_id));
      ack(fn, { subscribed: !!a, activity_id: d.activity_id || null, activity_status: a ? st.activityStatus(a) : null });
    });
    socket.on('unsubscribe_activity', (d, fn) => { d = parse(d); socket.leave(room(d.activity_id)); ack(fn, { unsubscribed: true }); });

    socket.on('heartbeat', (d, fn) => {
      d = parse(d);
      const s = mySession(d);
      if (!s || !st.isActive(s)) return ack(fn, { stored: 0 });
      let rows = d.heartrates;
      if (typeof rows === 'string') { try { rows = JSON.parse(rows); } catch (e) { rows = []; } }
      const maxHr = 220 - st.ageOf(me());
      for (const r of Array.isArray(rows) ? rows : []) {
        const hr = Number(r.heart_rate_at_the_instant) || 0;
        s.samples.push({ ts: parseUtc(String(r.timestamp || '')) || Date.now(), hr, cal: Number(r.calories_burnt_till_now) || 0,
          pct: Number(r.max_heart_rate_percent) || round((hr / maxHr) * 100) });
      }
      if (d.calories_burnt != null) s.last_calories = Number(d.calories_burnt) || 0;
      s.is_profile_public = d.is_profile_public !== false && d.is_profile_public !== 'false';
      ack(fn, { stored: Array.isArray(rows) ? rows.length : 0 });
      const rankings = st.ranked(s.activity_id, st.isActive)
        .map(({ s: x, st: y }) => ({ user_id: x.user_id, calories_burnt: y.calories_burnt, heartrate: y.current_heart_rate }));
      emitRoom(s.activity_id, 'rankings', rankings);
      if (s.is_profile_public) emitRoom(s.activity_id, 'heartbeat', { user_id: s.user_id, heartrate: Number(d.current_heart_rate) || st.stats(s).current_heart_rate }, socket);
    });

    socket.on('heart_rate_in_waiting', (d, fn) => {
      d = parse(d);
      ack(fn, { received: true });
      if (d.activity_id) emitRoom(d.activity_id, 'heartbeat', { user_id: socket.userId, heartrate: Number(d.current_heart_rate) || 0 }, socket);
    });

    const streamEvent = (name, on) => socket.on(name, (d, fn) => {
      d = parse(d);
      const s = mySession(d);
      if (s) s.video_stream = on;
      ack(fn, { ok: !!s });
      if (s) emitRoom(s.activity_id, name, { user_id: s.user_id, user_activity_session_id: s.id, participant_video_visibility_in_attempt: s.visibility }, socket);
    });
    streamEvent('publish_stream_started', true);
    streamEvent('publish_stream_stopped', false);

    const chat = (d) => ({ sender_id: d.sender_id || socket.userId, receiver_id: d.receiver_id || null, activity_id: d.activity_id,
      user_activity_session_id: d.user_activity_session_id, message: String(d.message || ''), message_id: d.message_id || st.newId('msg'),
      date: String(d.date || Date.now()), sender_name: d.sender_name || null, receiver_name: d.receiver_name || null, sender_profile_pic: d.sender_profile_pic || null });
    socket.on('message_to_all_members', (d, fn) => {
      d = parse(d);
      ack(fn, chat(d));
      // to the whole room, sender included: the app shows its own to-everyone message only from this
      if (d.activity_id) emitRoom(d.activity_id, 'message', chat(d));
    });
    socket.on('message_to_coach', (d, fn) => {
      d = parse(d);
      const msg = chat(d);
      ack(fn, msg);
      const a = S.activities.get(d.activity_id);
      const coach = a && S.coaches.get(a.created_by);
      if (!coach) return;
      const m = me();
      // stand-in coach: acknowledges the member's message by name
      socket.emit('message', { sender_id: coach.user_id, receiver_id: m.user_id, activity_id: a.activity_id, user_activity_session_id: msg.user_activity_session_id,
        message: `Thanks ${m.first_name || 'there'}, I read: "${msg.message.slice(0, 80)}"`, message_id: st.newId('msg'), date: String(Date.now()),
        sender_name: `${coach.first_name} ${coach.last_name}`, receiver_name: `${m.first_name || ''} ${m.last_name || ''}`.trim(), sender_profile_pic: coach.profile_pic_thumb });
    });

    // stand-in web preview page: a scanned code starts it (recorded for /_admin/web-preview); for an
    // on-demand workout it plays the video on and reports its position every 10 s (the app stops the
    // preview after 20 s without a PROGRESS), and ENDED at the video's end
    let page = null;
    const stopPage = () => { clearInterval(page); page = null; };
    socket.on('disconnect', stopPage);
    const webEvent = (name, d) => S.webPreview.push({ event: name, user_id: socket.userId, ...d, access_token: undefined });
    socket.on('app_workout_sync_request', (d, fn) => {
      d = parse(d);
      webEvent('app_workout_sync_request', d);
      if (!mySession(d) || !d.web_socket_id) return ack(fn, 'invalid');
      ack(fn, 'started');
      stopPage();
      const t0 = Date.now() - (Number(d.time_elapsed) || 0) * 1000, end = Number(d.duration_in_ms) || 0;
      if (d.is_ondemand_workout === true) page = setInterval(() => socket.emit('ondemand_activity_sync',
        { status: Date.now() - t0 >= end ? 'ENDED' : 'PROGRESS', current_duration: Math.min(Date.now() - t0, end) / 1000 }), 10000);
    });
    for (const name of ['ondemand_activity_sync', 'web_preview_off', 'video_tagged', 'video_untagged', 'sync_tagged_videos']) {
      socket.on(name, (d, fn) => { webEvent(name, parse(d)); if (name === 'web_preview_off' || name === 'ondemand_activity_sync') stopPage(); ack(fn, {}); });
    }
  });
  setInterval(tick, Number(process.env.TICK_MS || 1000)).unref();
  tick();
  return io;
}

// coach message from outside (admin), to everybody in the activity's room
function coachMessage(a, text) {
  const coach = S.coaches.get(a.created_by) || {};
  const msg = { sender_id: coach.user_id, receiver_id: null, activity_id: a.activity_id, user_activity_session_id: null, message: text,
    message_id: st.newId('msg'), date: String(Date.now()), sender_name: `${coach.first_name || ''} ${coach.last_name || ''}`.trim(),
    receiver_name: null, sender_profile_pic: coach.profile_pic_thumb || null };
  emitRoom(a.activity_id, 'message', msg);
  return msg;
}

module.exports = { attach, tick, emitRoom, activityInfo, coachMessage };
