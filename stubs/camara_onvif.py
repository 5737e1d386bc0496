#!/usr/bin/env python3
# Stand-in for an ONVIF IP camera (a device), for the isolated test network only. It answers the
# WS-Discovery Probe on 239.255.255.250:3702, serves GetCapabilities, GetProfiles (a main and a
# sub stream) and GetStreamUri over SOAP, checking the WS-Security UsernameToken digest, and
# accepts TCP connections on its RTSP port (it speaks no RTSP).
# Uso: camara_onvif.py IP PUERTO_HTTP PUERTO_RTSP USUARIO CLAVE NOMBRE
import base64
import hashlib
import re
import socket
import struct
import sys
import threading
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

IP, HTTP, RTSP, USUARIO, CLAVE, NOMBRE = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), *sys.argv[4:7]
DISPOSITIVO = "http://%s:%d/onvif/device_service" % (IP, HTTP)
MEDIOS = "http://%s:%d/onvif/media_service" % (IP, HTTP)
PERFILES = [("principal", "Principal", 1920, 1080), ("secundario", "Secundario", 640, 360)]
SOBRE = ('<?xml version="1.0" encoding="UTF-8"?><s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope"'
         ' xmlns:tds="http://www.onvif.org/ver10/device/wsdl" xmlns:trt="http://www.onvif.org/ver10/media/wsdl"'
         ' xmlns:tt="http://www.onvif.org/ver10/schema" xmlns:ter="http://www.onvif.org/ver10/error">'
         '<s:Body>%s</s:Body></s:Envelope>')


def texto(xml, etiqueta):
    m = re.search(r"<(?:\w+:)?%s\b[^>]*>([^<]*)<" % etiqueta, xml)
    return m.group(1).strip() if m else ""


def autorizado(xml):
    """Password = Base64(SHA-1(nonce + Created + clave)), con el usuario de la cámara."""
    if texto(xml, "Username") != USUARIO:
        return False
    try:
        nonce = base64.b64decode(texto(xml, "Nonce"))
    except ValueError:
        return False
    esperado = hashlib.sha1(nonce + texto(xml, "Created").encode() + CLAVE.encode()).digest()
    return texto(xml, "Password") == base64.b64encode(esperado).decode()


def respuesta(xml):
    if "GetCapabilities" in xml:
        return ("<tds:GetCapabilitiesResponse><tds:Capabilities><tt:Media><tt:XAddr>%s</tt:XAddr>"
                "</tt:Media></tds:Capabilities></tds:GetCapabilitiesResponse>" % MEDIOS)
    if "GetProfiles" in xml:
        return "<trt:GetProfilesResponse>%s</trt:GetProfilesResponse>" % "".join(
            '<trt:Profiles token="%s" fixed="true"><tt:Name>%s</tt:Name><tt:VideoEncoderConfiguration>'
            "<tt:Name>H264</tt:Name><tt:Resolution><tt:Width>%d</tt:Width><tt:Height>%d</tt:Height>"
            "</tt:Resolution></tt:VideoEncoderConfiguration></trt:Profiles>" % p for p in PERFILES)
    if "GetStreamUri" in xml:
        return ("<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://%s:%d/%s</tt:Uri></trt:MediaUri>"
                "</trt:GetStreamUriResponse>" % (IP, RTSP, texto(xml, "ProfileToken")))
    return None


class Soap(BaseHTTPRequestHandler):
    def do_POST(self):
        xml = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8", "replace")
        cuerpo = respuesta(xml)
        if cuerpo is None:
            estado, cuerpo = 400, "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code></s:Fault>"
        elif not autorizado(xml):
            estado, cuerpo = 400, ("<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode>"
                                   "<s:Value>ter:NotAuthorized</s:Value></s:Subcode></s:Code></s:Fault>")
        else:
            estado = 200
        datos = (SOBRE % cuerpo).encode()
        self.send_response(estado)
        self.send_header("Content-Type", "application/soap+xml; charset=utf-8")
        self.send_header("Content-Length", str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def log_message(self, *args):
        pass


def descubrimiento():
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM, socket.IPPROTO_UDP)
    s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    s.bind(("", 3702))
    s.setsockopt(socket.IPPROTO_IP, socket.IP_ADD_MEMBERSHIP,
                 struct.pack("4s4s", socket.inet_aton("239.255.255.250"), socket.inet_aton(IP)))
    while True:
        datos, origen = s.recvfrom(65536)
        xml = datos.decode("utf-8", "replace")
        if "Probe" not in xml or "NetworkVideoTransmitter" not in xml:
            continue
        coincidencia = (
            '<?xml version="1.0" encoding="UTF-8"?><e:Envelope xmlns:e="http://www.w3.org/2003/05/soap-envelope"'
            ' xmlns:w="http://schemas.xmlsoap.org/ws/2004/08/addressing"'
            ' xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery"'
            ' xmlns:dn="http://www.onvif.org/ver10/network/wsdl"><e:Header>'
            "<w:MessageID>uuid:%s</w:MessageID><w:RelatesTo>%s</w:RelatesTo>"
            "<w:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</w:Action></e:Header>"
            "<e:Body><d:ProbeMatches><d:ProbeMatch><d:Types>dn:NetworkVideoTransmitter</d:Types>"
            "<d:Scopes>onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/name/%s</d:Scopes>"
            "<d:XAddrs>%s</d:XAddrs><d:MetadataVersion>1</d:MetadataVersion></d:ProbeMatch>"
            "</d:ProbeMatches></e:Body></e:Envelope>"
            % (uuid.uuid4(), texto(xml, "MessageID"), urllib.parse.quote(NOMBRE), DISPOSITIVO))
        s.sendto(coincidencia.encode(), origen)


def rtsp():
    servidor = socket.create_server((IP, RTSP))
    while True:
        conexion, _ = servidor.accept()
        conexion.close()


threading.Thread(target=descubrimiento, daemon=True).start()
threading.Thread(target=rtsp, daemon=True).start()
ThreadingHTTPServer((IP, HTTP), Soap).serve_forever()
