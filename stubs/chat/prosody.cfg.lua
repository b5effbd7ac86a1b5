-- The app's chat server (XMPP) for a run here, an outside server: Debian's prosody with the least the
-- app needs. Plain authentication without TLS, in-band registration (the server replacement makes
-- each user's account on REGISTER), and rooms at conference. + the host. The host is the one of
-- dahuo.server (localhost by default): change both names below for another. See the README.
pidfile = "/var/lib/prosody/dahuo.pid"
data_path = "/var/lib/prosody"
certificates = "/etc/prosody/certs"
log = { info = "*console" }
modules_enabled = { "roster", "saslauth", "disco", "register", "posix" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true

VirtualHost "localhost"
Component "conference.localhost" "muc"
