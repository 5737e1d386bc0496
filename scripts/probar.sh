#!/bin/bash
# Builds the app and runs every test. Discovery multicasts and sweeps the private /24 of each
# interface, so the tests run in a network namespace of their own (unshare -n): loopback, a dummy
# interface with 10.77.0.9/24 and 10.77.0.1/24, multicast routed on it, and inside it Samba,
# minidlna and the ONVIF camera stand-in. Maven fetches all it needs outside, then runs offline
# inside. Runs as root.
set -eu
cd "$(dirname "$0")/.."
R=$PWD/src/test/resources/red
IP=10.77.0.9     # Samba y minidlna
CAM=10.77.0.1    # la cámara

if [ "${ZP_RED_AISLADA:-}" != 1 ]; then
    scripts/instalar.sh
    # Compila y trae lo que Maven y Robolectric piden con una prueba que no sale de la máquina.
    mvn -B -q test -Dtest=ArranqueTest
    exec env ZP_RED_AISLADA=1 unshare --net -- "$0" "$@"
fi

W=$(mktemp -d)
chmod 755 "$W"
PIDS=()
parar() {
    local p dce
    dce=$(cat "$W/smb/pid/samba-dcerpcd.pid" 2>/dev/null || true)
    for p in "${PIDS[@]}" $dce; do kill "$p" 2>/dev/null || true; done
    sleep 1
    for p in "${PIDS[@]}" $dce; do kill -9 "$p" 2>/dev/null || true; done
    rm -rf "$W"
}
trap parar EXIT

# ---- red: lo y una interfaz de prueba (ifb donde el kernel no tiene dummy)
ip link set lo up
ip link add zp0 type dummy 2>/dev/null || ip link add zp0 type ifb
ip addr add $IP/24 brd + dev zp0    # primero: minidlna solo anuncia la dirección primaria
ip addr add $CAM/24 brd + dev zp0
ip link set zp0 multicast on
ip link set zp0 up
ip route add 224.0.0.0/4 dev zp0 src $CAM

# ---- Samba: recurso "videos" de invitado y "privado" del usuario prueba (solo con nss_wrapper)
mkdir -p "$W"/smb/{lock,state,cache,pid,private,ncalrpc,log} "$W"/share/videos/serie "$W"/share/privado "$W"/nss
printf 'video' > "$W"/share/videos/a.mp4
printf 'video' > "$W"/share/videos/B.mkv
printf 'texto' > "$W"/share/videos/nota.txt
printf 'video' > "$W"/share/videos/.oculto.mp4
printf 'video' > "$W"/share/videos/serie/c01.mp4
printf 'video' > "$W"/share/privado/secreto.mp4
chown -R 1777:1777 "$W"/share/privado
chmod 700 "$W"/share/privado
sed -e "s#@W@#$W#g" -e "s#@IP@#$IP#g" "$R"/smb.conf > "$W"/smb/smb.conf
{ getent passwd root nobody; echo "prueba:x:1777:1777:prueba:/nonexistent:/usr/sbin/nologin"; } > "$W"/nss/passwd
{ getent group root nogroup; echo "prueba:x:1777:"; } > "$W"/nss/group
NSSW=(env LD_PRELOAD="$(ls /usr/lib/*-linux-gnu/libnss_wrapper.so | head -n 1)"
      NSS_WRAPPER_PASSWD="$W"/nss/passwd NSS_WRAPPER_GROUP="$W"/nss/group)
printf 'clave123\nclave123\n' | "${NSSW[@]}" smbpasswd -c "$W"/smb/smb.conf -a -s prueba >/dev/null
"${NSSW[@]}" smbd -F -s "$W"/smb/smb.conf > "$W"/smb/log/smbd.out 2>&1 & PIDS+=($!)
nmbd -F -s "$W"/smb/smb.conf > "$W"/smb/log/nmbd.out 2>&1 & PIDS+=($!)

# ---- minidlna con una foto, un sonido y 205 fotos
mkdir -p "$W"/dlna/db "$W"/dlna/log
cp -r "$R"/dlna "$W"/dlna/media
# una carpeta de más de 200 entradas: Browse la devuelve en dos páginas
mkdir "$W"/dlna/media/Muchas
for i in $(seq -w 205); do cp "$R"/dlna/Fotos/foto.jpg "$W"/dlna/media/Muchas/f$i.jpg; done
sed -e "s#@W@#$W#g" "$R"/minidlna.conf > "$W"/dlna/minidlna.conf
minidlnad -f "$W"/dlna/minidlna.conf -P "$W"/dlna/minidlna.pid -S -R > "$W"/dlna/log/salida.log 2>&1 & PIDS+=($!)

# ---- la cámara ONVIF
python3 stubs/camara_onvif.py $CAM 8080 8554 admin clave456 "Cámara patio" & PIDS+=($!)

for _ in $(seq 60); do
    grep -qs 'finished' "$W"/dlna/log/salida.log "$W"/dlna/log/minidlna.log \
        && [ -s "$W"/smb/pid/smbd.pid ] && [ -s "$W"/smb/pid/nmbd.pid ] && break
    sleep 0.25
done
sleep 1

mvn -B -o test -Dred.host=$IP -Dred.usuario=prueba -Dred.clave=clave123 \
    -Dred.camara.usuario=admin -Dred.camara.clave=clave456 "$@"
