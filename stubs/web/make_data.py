#!/usr/bin/env python3
"""Stand-in data maker (not project code): writes the data files in data/ that the stand-in web server
serves. The Chroma record models a module whose sensor is linear in XYZ under its own light, then
bends the senses with the inverse of the framework's channel correction, so the framework's own fit
turns the module's readings back into the reference colours. The colour libraries hold swatches near
the reference chart, with D50 Lab scans for the Chroma batch."""
import json, os

BRADFORD = [[0.8951, 0.2664, -0.1614], [-0.7502, 1.7135, 0.0367], [0.0389, -0.0685, 1.0296]]
BRADFORD_INV = [[0.9869929, -0.1470543, 0.1599627], [0.4323053, 0.5183603, 0.0492912], [-0.0085287, 0.0400428, 0.9684867]]
SRGB = [[0.4124564, 0.3575761, 0.1804375], [0.2126729, 0.7151522, 0.0721750], [0.0193339, 0.1191920, 0.9503041]]
D65 = [0.95047, 1, 1.08883]
D50 = [0.96422, 1, 0.82521]
LIGHT = [0.98, 1, 0.93]  # model 2.1 light
# sRGB of a 24-patch reference chart; patch 18 is the white patch the framework balances to
CHART = [(115, 82, 68), (194, 150, 130), (98, 122, 157), (87, 108, 67), (133, 128, 177), (103, 189, 170),
         (214, 126, 44), (80, 91, 166), (193, 90, 99), (94, 60, 108), (157, 188, 64), (224, 163, 46),
         (56, 61, 150), (70, 148, 73), (175, 54, 60), (231, 199, 31), (187, 86, 149), (8, 133, 161),
         (243, 243, 242), (200, 200, 200), (160, 160, 160), (122, 122, 121), (85, 85, 85), (52, 52, 52)]
SENSOR = [[0.30, 0.75, -0.10], [-0.45, 1.35, 0.10], [0.05, -0.20, 1.05]]  # XYZ -> sensor channels
WHITE_SENSE = [14000, 16500, 9800]

def mul(m, v):
    return [sum(m[i][j] * v[j] for j in range(3)) for i in range(3)]

def adapt(xyz, src, dst):
    s, d, c = mul(BRADFORD, src), mul(BRADFORD, dst), mul(BRADFORD, xyz)
    return mul(BRADFORD_INV, [c[i] * d[i] / s[i] for i in range(3)])

def lin(v):
    v /= 255.0
    return v / 12.92 if v <= 0.04045 else ((v + 0.055) / 1.055) ** 2.4

def solve(a, b, c):  # root of a x^2 + b x + c = 0 nearest the linear answer
    d = (b * b - 4 * a * c) ** 0.5
    return min(((-b + d) / (2 * a), (-b - d) / (2 * a)), key=lambda x: abs(x + c / b))

xyz_d50 = [adapt([100 * v for v in mul(SRGB, [lin(c) for c in rgb])], D65, D50) for rgb in CHART]
in_light = [adapt(x, D50, LIGHT) for x in xyz_d50]
white_nl = [92.0, 100.0, 96.0]  # the correction applied to a balanced white (100, 100, 100)
raw = [mul(SENSOR, x) for x in in_light]
scale = [white_nl[i] / raw[18][i] for i in range(3)]
items = []
for x in raw:
    nl = [x[i] * scale[i] for i in range(3)]
    g = nl[1]
    r = solve(-0.0015, 1 + 0.0007 * g, -nl[0])
    b = solve(-0.0016, 1, -(nl[2] - 0.0012 * g * r))
    awb = [r, g, b]
    items.append({"redSense": round(awb[0] * WHITE_SENSE[0] / 100), "greenSense": round(awb[1] * WHITE_SENSE[1] / 100),
                  "blueSense": round(awb[2] * WHITE_SENSE[2] / 100)})
items.append(dict(redSense=WHITE_SENSE[0], greenSense=WHITE_SENSE[1], blueSense=WHITE_SENSE[2]))  # white point
items.append(dict(redSense=40, greenSense=45, blueSense=30))  # black point
lut = [{"l": 50, "a": 0, "b": 0, "deltaL": 0.4, "deltaA": -0.2, "deltaB": 0.3},
       {"l": 96, "a": 0, "b": 0, "deltaL": 0.5, "deltaA": 0.1, "deltaB": -0.2},
       {"l": 30, "a": 20, "b": 10, "deltaL": -0.3, "deltaA": 0.6, "deltaB": 0.2},
       {"l": 60, "a": -30, "b": 40, "deltaL": 0.2, "deltaA": -0.5, "deltaB": 0.4},
       {"l": 40, "a": 10, "b": -40, "deltaL": 0.1, "deltaA": 0.3, "deltaB": -0.6}]
device = {"serial": "C0FFEE210001", "chroma_model": "2.1", "calibrations": [{
    "priority": 0,
    "batch": {"batch_number": 21, "adjustment_methods": [
        {"physical_texture_type": "", "priority": 1, "adjustment_method_data": json.dumps(lut)}]},
    "data_json": json.dumps(items),
    "cal_color_set_reference_data_json": json.dumps({"xyz_d50": [[round(v, 4) for v in x] for x in xyz_d50]})}]}
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")

def write(name, value):
    with open(os.path.join(DATA, name), "w") as f:
        json.dump(value, f, indent=1)

def lab_d50(rgb):
    x = adapt([100 * v for v in mul(SRGB, [lin(c) for c in rgb])], D65, D50)
    f = [t ** (1 / 3.0) if t > 216 / 24389.0 else (24389 / 27.0 * t + 16) / 116 for t in (x[0] / 96.422, x[1] / 100, x[2] / 82.521)]
    return [116 * f[1] - 16, 500 * (f[0] - f[1]), 200 * (f[1] - f[2])]

write("chroma_device.json", device)

NAMES = ["Dark Skin", "Light Skin", "Blue Sky", "Foliage", "Blue Flower", "Bluish Green", "Orange", "Purplish Blue",
         "Moderate Red", "Purple", "Yellow Green", "Orange Yellow", "Blue", "Green", "Red", "Yellow", "Magenta", "Cyan",
         "White", "Neutral 8", "Neutral 6.5", "Neutral 5", "Neutral 3.5", "Black"]
libraries = []
for lib_id, vendor, name, shift, texture in ((11, "Acme Paint", "Interior Classics", 0, ""), (12, "Acme Ink", "Print Basics", 6, "")):
    swatches = []
    for i, rgb in enumerate(CHART):
        if lib_id == 12 and i % 2:
            continue
        vendor_rgb = [min(255, max(0, c + shift)) for c in rgb]
        swatch_id = lib_id * 100 + i
        swatches.append({"id": swatch_id, "friendly_name": NAMES[i], "code": "%s-%02d" % (vendor[5:8].upper(), i),
                         "order": float(i), "vendor_r": vendor_rgb[0], "vendor_g": vendor_rgb[1], "vendor_b": vendor_rgb[2],
                         "color_library_id": lib_id, "chroma_scans": [
                             dict(zip(("d50_lab_l", "d50_lab_a", "d50_lab_b"), [round(v, 3) for v in lab_d50(vendor_rgb)]),
                                  batch_number=21, library_swatch_id=swatch_id)]})
    libraries.append({"id": lib_id, "color_vendor": vendor, "name": name, "description": name + " colour set",
                      "created_at": 1500000000, "updated_at": 1500000000, "countries": ["United States", "Canada"],
                      "physical_texture_type": texture, "color_vendor_url": "http://127.0.0.1/" + vendor.split()[1].lower(),
                      "library_swatches": swatches, "swatch_count": len(swatches)})
write("color_libraries.json", {"libraries": libraries})
write("countries.json", {"countries": ["Canada", "United States"]})

# Photon: 256 pixels from 340 to 850 nm, 40000 counts for a white, no cluster near anything
photon_cal = {"wavelengths": [round(340 + i * 2.0, 1) for i in range(256)],
              "calibration_values": [[1 / 40000.0, 0.0] for _ in range(31)],
              "clusters": [{"cluster_centers": [5000.0] * 31, "cluster_coefficients": [[1.0, 0.0]] * 31}],
              "integration_time": 100}
write("photon_device.json", {"serial": "FA5E0B000001", "cal_json_data": json.dumps(photon_cal), "updated_at": 1500000000})
write("firmware_line.json", {"firmware_line_uid": "node-main", "friendly_number": "21.4", "number": "21.4",
                             "current_firmware_release": {"version": "21.4", "version_major": 21, "version_minor": 4,
                                                          "released_at_timestamp": 1500000000, "uid": "fw-21-4",
                                                          "release_notes": "Stand-in release"}})
