#!/bin/bash
# Installs what the build and the tests need from Debian: aapt and the framework resources for R,
# Samba, minidlna, nss_wrapper and python3 (the camera stand-in) for the isolated test network.
# No server starts on install.
set -eu
paquetes=()
command -v aapt >/dev/null || paquetes+=(aapt)
[ -e /usr/share/android-framework-res/framework-res.apk ] || paquetes+=(android-framework-res)
command -v smbd >/dev/null || paquetes+=(samba)
command -v minidlnad >/dev/null || paquetes+=(minidlna)
ls /usr/lib/*-linux-gnu/libnss_wrapper.so >/dev/null 2>&1 || paquetes+=(libnss-wrapper)
command -v ip >/dev/null || paquetes+=(iproute2)
command -v python3 >/dev/null || paquetes+=(python3)
[ ${#paquetes[@]} -eq 0 ] && exit 0
# Debian starts a service on install unless policy-rc.d forbids it: the servers run only in the
# test network.
[ -e /usr/sbin/policy-rc.d ] || { printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d; chmod +x /usr/sbin/policy-rc.d; }
apt-get update -q
DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends "${paquetes[@]}"
