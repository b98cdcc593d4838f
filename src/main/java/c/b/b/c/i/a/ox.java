/*
 * Builds a graph of mg1 providers in its constructor from the parent nx component (v0), a zf0
 * module and an o20 data module, then serves values from that graph through the overrides a() to
 * f(). Later providers take earlier fields as arguments, so the order of assignments in the
 * constructor is the dependency order. Several providers are merged into Set providers with ig1
 * builders that mix entries from v0 with locally built ones. Four accessors just call get() on one
 * stored provider, while c() and e() assemble a jr0 or an xf0 by hand from several providers on
 * every call.
 */
package c.b.b.c.i.a;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.overlay.zzo;
import com.google.android.gms.ads.internal.zzb;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;

public final class ox extends yf0 {
    /**
     * Parent component; the constructor reads both its own fields and the fields of its b2 member.
     */
    public final nx v0;
    /**
     * Created here so that m30 receives it when T is built.
     */
    public l30 a = new l30();
    public zf0 b_4;
    public o20 c_4;
    public j30 d;
    public c40 e;

    public ox(nx component, o20 dataModule, zf0 module, zw baseModule) {
        this.v0 = component;
        this.b_4 = module;
        this.c_4 = dataModule;
        // d and e are created before any provider so that k30 (p0) and d40 (o0) receive them
        // non-null.
        this.d = new j30();
        this.e = new c40();
        // Fields stay null until assigned, so each step must come after the steps that set the
        // fields it reads; for example, assigning i before g would pass a null g into mz.
        this.f = bg1.a(new nz(this.v0.b2.H));
        this.g = new p20(dataModule);
        this.h = bg1.a(new tz(this.g));
        this.i = bg1.a(new mz(this.g, this.v0.b2.j, this.h, fg0.a));
        this.j = bg1.a(new fz(this.v0.c_4, this.i));
        this.k = bg1.a(new kz(this.i, this.f));
        this.l = bg1.a(jz.a(this.f, this.j, this.v0.b2.c_4, this.k, this.v0.b2.g));
        this.m = bg1.a(new oz(this.l, (mg1) w11.a, this.h));
        // ig1.a(n, m) sizes a builder for n single providers (a) and m set providers (b_4)
        kg1 setBuilder = ig1.a(0, 3);
        // v1, w1 and m all go to b_4 as set providers, so n_3 is the union of their three sets of
        // w70<t40>.
        setBuilder.b_4.add(this.v0.v1);
        setBuilder.b_4.add(this.v0.w1);
        setBuilder.b_4.add(this.m);
        // setBuilder is reused for each later set, so each set's adds must sit between its own
        // ig1.a call and its own a() call.
        this.n_3 = setBuilder.a();
        this.o = bg1.a(new a50(this.n_3));
        this.p = new r20(dataModule);
        this.q = bg1.a(new az(this.p, this.g, nx.a(this.v0)));
        this.r = new g30(this.q, (mg1) w11.a);
        this.s = new h30(this.q, (mg1) w11.a);
        this.t = bg1.a(new lz(this.l, (mg1) w11.a, this.h));
        // The counts match the adds below: three single providers (C1, D1, s) go to a and three
        // set providers (E1, F1, t) go to b_4, and all are merged into u.
        setBuilder = ig1.a(3, 3);
        setBuilder.a.add(this.v0.C1);
        setBuilder.a.add(this.v0.D1);
        setBuilder.b_4.add(this.v0.E1);
        setBuilder.b_4.add(this.v0.F1);
        setBuilder.a.add(this.s);
        setBuilder.b_4.add(this.t);
        this.u = setBuilder.a();
        // v wraps the merged set u; b(), c() and iq0 all read it.
        this.v = bg1.a(new r40(this.u));
        this.w = bg1.a(v90.a(this.v, this.g));
        this.x = a90.a(module, this.w);
        this.y = e90.a(module, this.v0.c_4, nx.b(this.v0));
        this.z = y80.a(module);
        // A is also read directly by e(), which wraps its y90 itself instead of going through B.
        this.A = bg1.a(z90.a(this.y, this.v0.c_4, this.v0.b2.B, this.z, eg0.a));
        this.B = f90.a(module, this.A, (mg1) w11.a);
        // Four singles (x1, B1, r, B) and three sets (y1, z1, x) make up C, which D wraps.
        setBuilder = ig1.a(4, 3);
        setBuilder.a.add(this.v0.x1);
        setBuilder.b_4.add(this.v0.y1);
        setBuilder.b_4.add(this.v0.z1);
        setBuilder.a.add(this.v0.B1);
        setBuilder.a.add(this.r);
        setBuilder.b_4.add(this.x);
        setBuilder.a.add(this.B);
        this.C = setBuilder.a();
        this.D = bg1.a(new i50(this.C));
        this.E = new f30(this.q, (mg1) w11.a);
        // Three singles (G1, H1, E) and two sets (I1, J1) form F, which G wraps; a() returns G's
        // value.
        setBuilder = ig1.a(3, 2);
        setBuilder.a.add(this.v0.G1);
        setBuilder.a.add(this.v0.H1);
        setBuilder.b_4.add(this.v0.I1);
        setBuilder.b_4.add(this.v0.J1);
        setBuilder.a.add(this.E);
        this.F = setBuilder.a();
        this.G = bg1.a(new g40(this.F));
        this.H = bg1.a(new f80(this.g, nx.a(this.v0)));
        this.I = new e30(this.H, (mg1) w11.a);
        setBuilder = ig1.a(1, 1);
        setBuilder.b_4.add(this.v0.K1);
        setBuilder.a.add(this.I);
        this.J = setBuilder.a();
        this.K = bg1.a(new c80(this.J));
        this.L = new i30(this.q, (mg1) w11.a);
        this.M = i90.a(module);
        this.N = bg1.a(t90.a(this.v0.c_4, this.M, this.g, this.v0.b2.j, eg0.a));
        this.O = b90.a(module, this.N);
        this.P = z80.a(module, this.v0.l, this.v0.b2.j, this.g, nx.b(this.v0));
        // Seven singles (L1, M1, N1, R1, L, O, P) and three sets (O1, P1, Q1) are merged into Q
        // for R.
        setBuilder = ig1.a(7, 3);
        setBuilder.a.add(this.v0.L1);
        setBuilder.a.add(this.v0.M1);
        setBuilder.a.add(this.v0.N1);
        setBuilder.b_4.add(this.v0.O1);
        setBuilder.b_4.add(this.v0.P1);
        setBuilder.b_4.add(this.v0.Q1);
        setBuilder.a.add(this.v0.R1);
        setBuilder.a.add(this.L);
        setBuilder.a.add(this.O);
        setBuilder.a.add(this.P);
        this.Q = setBuilder.a();
        this.R = bg1.a(new m50(this.Q));
        this.S = bg1.a(new t20(this.D));
        // T combines the locally created l30 (a) with S, and S wraps D, so D must already be
        // assigned here.
        this.T = new m30(this.a, this.S);
        this.U = bg1.a(qz.a(this.l, (mg1) w11.a, this.h));
        this.V = c90.a(module, this.N);
        setBuilder = ig1.a(2, 2);
        setBuilder.b_4.add(this.v0.W1);
        setBuilder.a.add(this.T);
        setBuilder.b_4.add(this.U);
        setBuilder.a.add(this.V);
        this.W = setBuilder.a();
        this.X = bg1.a(new w50(this.W));
        // Each of the next two builders holds a single set provider from v0, giving Y for Z and a0
        // for b0.
        setBuilder = ig1.a(0, 1);
        setBuilder.b_4.add(this.v0.X1);
        this.Y = setBuilder.a();
        this.Z = bg1.a(new r80(this.Y));
        setBuilder = ig1.a(0, 1);
        setBuilder.b_4.add(this.v0.Y1);
        this.a0 = setBuilder.a();
        this.b0 = bg1.a(new n40(this.a0));
        // c0 is built from o, d0 from c0, and d0 becomes the only set in e0, which feeds f0.
        this.c0 = bg1.a(x90.a(this.o));
        this.d0 = g90.a(this.c0);
        setBuilder = ig1.a(0, 1);
        setBuilder.b_4.add(this.d0);
        this.e0 = setBuilder.a();
        this.f0 = bg1.a(v70.a(this.e0));
        this.g0 = bg1.a(k90.a(this.X, this.f0));
        this.h0 = bg1.a(new wf0(this.D, this.g));
        this.i0 = new d90(module, this.h0);
        // (1, 0): the set j0 holds only i0, which pairs the module with h0; k0 wraps it and f()
        // returns its value.
        setBuilder = ig1.a(1, 0);
        setBuilder.a.add(this.i0);
        this.j0 = setBuilder.a();
        this.k0 = bg1.a(new k80(this.j0));
        this.l0 = bg1.a(new pz(this.l, (mg1) w11.a, this.h));
        setBuilder = ig1.a(0, 2);
        setBuilder.b_4.add(this.v0.Z1);
        setBuilder.b_4.add(this.l0);
        this.m0 = setBuilder.a();
        this.n0 = bg1.a(new z70(this.v0.l, this.m0, this.g));
        // o0 is built from e, and p0 then takes d, v0.l and o0, so o0 must be assigned before p0.
        this.o0 = bg1.a(d40.a(this.e, this.v0.l, this.v0.b2.j, this.g, this.v0.b2.I));
        this.p0 = bg1.a(new k30(this.d, this.v0.l, this.o0));
        this.q0 = h90.a(module, this.v0.b2.c_4);
        setBuilder = ig1.a(1, 1);
        setBuilder.b_4.add(this.v0.a2);
        setBuilder.a.add(this.q0);
        this.r0 = setBuilder.a();
        this.s0 = bg1.a(new j60(this.r0));
        // Thirteen providers feed ug0, so every one of them must be assigned above this line; d()
        // returns its value.
        this.t0 = bg1.a(ug0.a(this.G, this.D, this.v0.u1, this.X, this.v0.V1, this.v0.b2.c_4, this.n0, this.l, this.p0, this.o, this.o0, this.v0.e0, this.s0));
        this.u0 = bg1.a(new iq0(this.G, this.v, this.D, this.R, this.b0, this.v0.V1, this.Z, this.X, this.k0));
    }

    @Override
    public final e40 a() {
        return G.get();
    }

    @Override
    public final p40 b() {
        return v.get();
    }

    @Override
    public final jr0 c() {
        // A new jr0 is built on every call from the current values of seven providers; no jr0 is
        // kept.
        return new jr0(
            G.get(),
            v.get(),
            D.get(),
            R.get(),
            v0.V1.get(),
            X.get(),
            Z.get());
    }

    @Override
    public final jg0 d() {
        return t0.get();
    }

    @Override
    public final xf0 e() {
        // Builds a new xf0 on every call instead of reading a stored provider.
        Context context = v0.l.get();
        // vm is the module's own a field, read directly rather than through a provider.
        r90 vm = b_4.a;
        b.r.k.n.a(vm, "Cannot return null from a non-@Nullable @Provides method");
        y90 wrapper = A.get();
        // A's y90 is paired with fo.b in one w70 and placed in a one-element set, so m70 sees
        // exactly that one entry.
        w70 wrapperRef = new w70<>(wrapper, fo.b);
        b.r.k.n.a(wrapperRef, "Cannot return null from a non-@Nullable @Provides method");
        Set winnerProvider = Collections.singleton(wrapperRef);
        m70 camp = new m70(winnerProvider);
        l40 tagCarrier = b0.get();
        u40 jsonProcessor = this.o.get();
        s20 bidManager = S.get();
        o01 urlBuilder = p20.a(c_4);
        n31 loadTracker = v0.b2.K.get();
        xf0 loader = new xf0(context, vm, camp, tagCarrier, jsonProcessor, bidManager, urlBuilder, loadTracker);
        // Five fields are set after construction: a, b_4 and e come from static helpers on the o20
        // data module, c_4 is o's value again and d is R's value.
        loader.a = r20.a(c_4);
        loader.b_4 = p20.a(c_4);
        loader.c_4 = this.o.get();
        loader.d = R.get();
        loader.e = q20.a(c_4);
        return loader;
    }

    @Override
    public final g80 f() {
        return k0.get();
    }

    /**
     * Provider fields assigned once in the constructor; the accessors and the constructor's later
     * steps read them.
     */
    public mg1<ja> f;
    public mg1<o01> g;
    public mg1<JSONObject> h;
    public mg1<iu1> i;
    public mg1<ez> j;
    public mg1<bz> k;
    public mg1<gz> l;
    public mg1<Set<w70<t40>>> m;
    public mg1<Set<w70<t40>>> n_3;
    public mg1<u40> o;
    public mg1<w01> p;
    public mg1<zy> q;
    public mg1<w70<h40>> r;
    public mg1<w70<s40>> s;
    public mg1<Set<w70<s40>>> t;
    public mg1<Set<w70<s40>>> u;
    public mg1<p40> v;
    public mg1<u90> w;
    public mg1<Set<w70<h40>>> x;
    public mg1<oi> y;
    public mg1<View> z;
    public mg1<y90> A;
    public mg1<w70<h40>> B;
    public mg1<Set<w70<h40>>> C;
    public mg1<b50> D;
    public mg1<w70<jx1>> E;
    public mg1<Set<w70<jx1>>> F;
    public mg1<e40> G;
    public mg1<e80> H;
    public mg1<w70<d80>> I;
    public mg1<Set<w70<d80>>> J;
    public mg1<a80> K;
    public mg1<w70<n50>> L;
    public mg1<vt> M;
    public mg1<s90> N;
    public mg1<w70<n50>> O;
    public mg1<w70<n50>> P;
    public mg1<Set<w70<n50>>> Q;
    public mg1<k50> R;
    public mg1<s20> S;
    public mg1<w70<zzo>> T;
    public mg1<Set<w70<zzo>>> U;
    public mg1<w70<zzo>> V;
    public mg1<Set<w70<zzo>>> W;
    public mg1<r50> X;
    public mg1<Set<w70<VideoController.VideoLifecycleCallbacks>>> Y;
    public mg1<l80> Z;
    public mg1<Set<w70<o40>>> a0;
    public mg1<l40> b0;
    public mg1<w90> c0;
    public mg1<Set<w70<r70>>> d0;
    public mg1<Set<w70<r70>>> e0;
    public mg1<s70> f0;
    public mg1<j90> g0;
    public mg1<vf0> h0;
    public mg1<w70<r6>> i0;
    public mg1<Set<w70<r6>>> j0;
    public mg1<g80> k0;
    public mg1<Set<w70<ou1>>> l0;
    public mg1<Set<w70<ou1>>> m0;
    public mg1<x70> n0;
    public mg1<ki> o0;
    public mg1<zzb> p0;
    public mg1<w70<k60>> q0;
    public mg1<Set<w70<k60>>> r0;
    public mg1<h60> s0;
    public mg1<jg0> t0;
    public mg1<hq0> u0;
}
